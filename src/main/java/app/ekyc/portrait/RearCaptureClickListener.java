package app.ekyc.portrait;

/**
 * The rear screen's capture button, as on the front screen.
 */
public class RearCaptureClickListener extends FrontCaptureClickListener {
    public RearCaptureClickListener(RearCaptureFragment fragment) {
        super(fragment);
    }
}
