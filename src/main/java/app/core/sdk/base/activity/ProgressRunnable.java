/*
 * Dismisses the activity's progress dialog, the one ShowLoadingRunnable stores in mProgressDialog,
 * when run.
 */
package app.core.sdk.base.activity;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

/**
 * Hides the progress dialog once processing is over.
 */
public class ProgressRunnable implements Runnable {
    public final VnptOcrActivity activity;

    public ProgressRunnable(VnptOcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skips a null field or a dialog that is already closed.
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
    }
}
