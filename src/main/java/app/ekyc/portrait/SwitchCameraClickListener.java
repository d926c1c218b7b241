package app.ekyc.portrait;

import android.view.View;

/**
 * The advanced screen's switch-camera button: the activity turns the camera, and face detection
 * starts over.
 */
public class SwitchCameraClickListener implements View.OnClickListener {
    public final PortraitFragment2 fragment;

    public SwitchCameraClickListener(PortraitFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isDoubleClick()) {
            return;
        }
        fragment.errorCallback.onStopPreview();
        fragment.setState(PortraitFragment2.ViewState.PORTRAIT);
    }
}
