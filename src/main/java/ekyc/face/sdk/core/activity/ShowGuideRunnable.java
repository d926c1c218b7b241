/*
 * Opens an indeterminate, non-cancelable processing dialog and stores it on the portrait activity.
 * ShowProcessRunnable uses this to reopen it, and ShowResultRunnable dismisses it.
 */
package ekyc.face.sdk.core.activity;

import android.app.ProgressDialog;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Shows the progress dialog while the portrait is checked.
 */
public class ShowGuideRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public ShowGuideRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, false);
    }
}
