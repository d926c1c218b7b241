package app.ekyc.portrait;

import android.view.View;

/**
 * Enables the capture button, with the blue ring, while a steady straight face is seen.
 */
public class CaptureButtonUpdater implements Runnable {
    public final PortraitFragment presenter;
    public final boolean enable;

    public CaptureButtonUpdater(PortraitFragment presenter, boolean enable) {
        this.presenter = presenter;
        this.enable = enable;
    }

    @Override
    public void run() {
        if (presenter.btnCapture == null) {
            return;
        }
        presenter.btnCapture.setEnabled(enable);
        presenter.circleBlueView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
