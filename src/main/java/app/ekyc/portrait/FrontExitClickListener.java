package app.ekyc.portrait;

/**
 * The front screen's exit button.
 */
public class FrontExitClickListener extends ForceExitClickListener {
    public FrontExitClickListener(FrontCaptureFragment fragment) {
        super(fragment);
    }
}
