/*
 * Dismisses the portrait activity's progress dialog only when it exists and is showing, so it does
 * nothing with no dialog or with one already closed.
 */
package ekyc.face.sdk.core.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Hides the progress dialog before the result is returned.
 */
public class ShowResultRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public ShowResultRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
