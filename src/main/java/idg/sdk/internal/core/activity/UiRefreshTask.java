package idg.sdk.internal.core.activity;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

/**
 * Shows the OCR and card check results on the result tabs.
 */
public class UiRefreshTask implements Runnable {
    public final VnptIdentityActivity activity;

    public UiRefreshTask(VnptIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VnptIdentityActivity.updateResultUi(activity);
    }
}
