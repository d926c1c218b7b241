/*
 * Opens an indeterminate, non-cancelable progress dialog with the processing text. It stores the
 * dialog on the activity, where UiUpdateRunnable later dismisses it.
 */
package ekyc.core.sdk.impl.activity;

import android.app.ProgressDialog;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptFrontActivity;

/**
 * Shows the progress dialog while the front picture is processed.
 */
public class ProcessingStateRunnable implements Runnable {
    public final VnptFrontActivity activity;

    public ProcessingStateRunnable(VnptFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, false);
    }
}
