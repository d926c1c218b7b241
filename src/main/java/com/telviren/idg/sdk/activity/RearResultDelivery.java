package com.telviren.idg.sdk.activity;

import app.core.sdk.base.activity.ProgressRunnable;
import app.idg.ui.SdkConfig;

/**
 * The last task queued for passports and driver licenses. Otherwise it works like
 * FrontResultDelivery: post codes, hide loading, then finish or show the result.
 */
public class RearResultDelivery implements Runnable {
    public final VnptOcrActivity activity;

    public RearResultDelivery(VnptOcrActivity activity) {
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
            activity.runOnUiThread(new RearPendingFinish(this));
        }
    }
}
