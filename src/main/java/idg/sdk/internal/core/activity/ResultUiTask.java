package idg.sdk.internal.core.activity;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

/**
 * Once the portrait is taken, the result tabs take the screen; the worker's results fill them.
 */
public class ResultUiTask implements Runnable {
    public final VnptIdentityActivity activity;

    public ResultUiTask(VnptIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VnptIdentityActivity.openFragment(activity, activity.resultTabsFragment);
    }
}
