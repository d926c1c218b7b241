/*
 * Opens a progress dialog on the activity when run and keeps it in mProgressDialog for
 * ProgressRunnable to dismiss.
 */
package app.core.sdk.base.activity;

import android.app.ProgressDialog;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptOcrActivity;

/**
 * Shows the progress dialog while the document is processed.
 */
public class ShowLoadingRunnable implements Runnable {
    public final VnptOcrActivity activity;

    public ShowLoadingRunnable(VnptOcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The dialog is indeterminate and not cancelable by the user.
        activity.mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, false);
    }
}
