/*
 * Does the same UI-thread step as the front variant: it swaps in the result presenter, renders it
 * with the info response and disables comparison while either liveness flag is still false.
 */
package com.telviren.idg.sdk.activity;

public class RearPendingFinish implements Runnable {
    public final RearResultDelivery delivery;

    public RearPendingFinish(RearResultDelivery delivery) {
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
