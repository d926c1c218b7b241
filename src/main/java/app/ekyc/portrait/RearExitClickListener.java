package app.ekyc.portrait;

/**
 * The rear screen's exit button.
 */
public class RearExitClickListener extends ForceExitClickListener {
    public RearExitClickListener(RearCaptureFragment fragment) {
        super(fragment);
    }
}
