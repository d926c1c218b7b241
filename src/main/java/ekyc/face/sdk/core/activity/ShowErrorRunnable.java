/*
 * Ends face verification. A blank encodeResult counts as no server answer and shows a short toast.
 * In every case the progress dialog is dismissed and the result is returned.
 */
package ekyc.face.sdk.core.activity;

import android.widget.Toast;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.idg.ui.AppUtils;

/**
 * After face verification: says so when no answer came, then returns the result.
 */
public class ShowErrorRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public ShowErrorRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppUtils.isBlank(activity.encodeResult)) {
            Toast.makeText(activity, R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();
        }
        // Dismissed before finishing, so the dialog does not outlive the activity's window.
        VnptPortraitActivity.dismissProgress(activity);
        VnptPortraitActivity.finishWithResult(activity);
    }
}
