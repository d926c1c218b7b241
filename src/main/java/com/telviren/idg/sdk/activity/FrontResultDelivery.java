package com.telviren.idg.sdk.activity;

import app.core.sdk.base.activity.ProgressRunnable;
import app.idg.ui.SdkConfig;

/**
 * The last task queued after rear capture, run on the background thread. It does the post code
 * lookups, then hides loading. With face check off it finishes at once; otherwise it shows the
 * result once extraction is done.
 */
public class FrontResultDelivery implements Runnable {
    public final VnptOcrActivity activity;

    public FrontResultDelivery(VnptOcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Post code mapping
        VnptOcrActivity.mapPostCodes(activity);

        // Hide loading dialog
        activity.runOnUiThread(new ProgressRunnable(activity));

        // If API face check is disabled, finish right away
        if (!SdkConfig.enableFaceCheck) {
            activity.finishWithResult();
            return;
        }
        // If valuation result ready
        if (activity.isReadyshowResult) {
            activity.runOnUiThread(new FrontPendingFinish(this));
        }
    }
}
