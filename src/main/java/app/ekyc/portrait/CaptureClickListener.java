package app.ekyc.portrait;

import android.view.View;

/**
 * The basic portrait screen's capture button: ends live face guidance and takes the portrait.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final PortraitFragment presenter;

    public CaptureClickListener(PortraitFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        if (presenter.isDoubleClick() || presenter.getCameraActivity() == null) {
            return;
        }
        PortraitFragment.setCaptureStopped(presenter, true);
        FrontCaptureClickListener.takePicture(presenter.getCameraActivity(), true);
    }
}
