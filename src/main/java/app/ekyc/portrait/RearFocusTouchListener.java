package app.ekyc.portrait;

/**
 * A tap on the rear screen's card frame refocuses, as on the front screen.
 */
public class RearFocusTouchListener extends FrontFocusTouchListener {
    public RearFocusTouchListener(RearCaptureFragment fragment) {
        super(fragment);
    }
}
