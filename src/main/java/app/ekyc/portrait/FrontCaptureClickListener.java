package app.ekyc.portrait;

import android.view.View;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.AppUtils;

/**
 * The capture button of the document screens: the camera takes the picture and hands it back to
 * the screen (processCapturedImage).
 */
public class FrontCaptureClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public FrontCaptureClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isDoubleClick() || fragment.getCameraActivity() == null) {
            return;
        }
        takePicture(fragment.getCameraActivity(), false);
    }

    /**
     * Through CameraFragment2 from Lollipop on, CameraFragment before it, as the activities add
     * them.
     */
    public static void takePicture(BaseOcrActivity activity, boolean face) {
        if (AppUtils.isLollipopOrLater()) {
            activity.cameraFragment2.capture(face);
        } else {
            activity.cameraFragment.capture(face);
        }
    }
}
