package ekyc.face.sdk.core.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.idg.ui.SdkConfig;

/**
 * After the face was added: returns the result, unless face verification follows (its own step
 * returns it then).
 */
public class FinishCheckRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public FinishCheckRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!SdkConfig.isFaceVerified) {
            VnptPortraitActivity.dismissProgress(activity);
            VnptPortraitActivity.finishWithResult(activity);
        }
    }
}
