/*
 * On finger lift, restarts the preview of the camera fragment that the API level selects, which
 * also restarts focusing.
 */
package app.ekyc.portrait;

import android.view.MotionEvent;
import android.view.View;

import app.idg.ui.AppUtils;

/**
 * A tap on the card frame restarts the preview, and with it the camera's focusing.
 */
public class FrontFocusTouchListener implements View.OnTouchListener {
    public final BaseFragment fragment;

    public FrontFocusTouchListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && fragment.getCameraActivity() != null) {
            // Lollipop and later use the camera2 fragment; older devices use the
            // android.hardware.Camera one.
            if (AppUtils.isLollipopOrLater()) {
                fragment.getCameraActivity().cameraFragment2.setPreviewRunning(true);
            } else {
                fragment.getCameraActivity().cameraFragment.setPreviewRunning(true);
            }
        }
        // Consumes every event, down and move included.
        return true;
    }
}
