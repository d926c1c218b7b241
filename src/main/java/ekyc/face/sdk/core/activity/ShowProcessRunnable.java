package ekyc.face.sdk.core.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Keeps the progress dialog on show after the compare, until the result is returned.
 */
public class ShowProcessRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public ShowProcessRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
            new ShowGuideRunnable(activity).run();
        }
    }
}
