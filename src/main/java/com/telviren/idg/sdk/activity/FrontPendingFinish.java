/*
 * Runs on the UI thread once the document info has been parsed. It swaps in the result presenter
 * and renders it with the raw info response. It turns off comparison unless both card sides passed
 * liveness.
 */
package com.telviren.idg.sdk.activity;

public class FrontPendingFinish implements Runnable {
    public final FrontResultDelivery delivery;

    public FrontPendingFinish(FrontResultDelivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public void run() {
        VnptOcrActivity activity = delivery.activity;
        VnptOcrActivity.replaceFragment(activity, activity.presenter);
        activity.presenter.renderResult();
        activity.presenter.bindInfo(activity.infoResult);
        if (!(activity.isFrontLivenessOk && activity.isRearLivenessOk)) {
            activity.presenter.setCompareEnabled(false);
        }
    }
}
