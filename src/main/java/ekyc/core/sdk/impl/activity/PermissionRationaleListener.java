package ekyc.core.sdk.impl.activity;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

import app.idg.ui.DialogUtils;

/**
 * The answer to the permission rationale dialog: confirm asks for the permissions again (request
 * code 20190), cancel closes the screen.
 */
public class PermissionRationaleListener implements DialogUtils.ConfirmCallback {
    public final Activity activity;
    public final String[] permissions;

    public PermissionRationaleListener(VnptFrontActivity activity) {
        this(activity, activity.permissions);
    }

    protected PermissionRationaleListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onConfirm() {
        ActivityCompat.requestPermissions(activity, permissions, 20190);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
