/*
 * Dismisses the activity's progress dialog only if one exists and is showing, so running it twice,
 * or before any dialog exists, does nothing.
 */
package ekyc.core.sdk.impl.activity;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

/**
 * Hides the progress dialog once processing is over.
 */
public class UiUpdateRunnable implements Runnable {
    public final VnptFrontActivity activity;

    public UiUpdateRunnable(VnptFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
