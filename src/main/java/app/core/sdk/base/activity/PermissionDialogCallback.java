package app.core.sdk.base.activity;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import ekyc.core.sdk.impl.activity.PermissionRationaleListener;

/**
 * VnptOcrActivity's answer to the permission rationale: ask again, or close.
 */
public class PermissionDialogCallback extends PermissionRationaleListener {
    public PermissionDialogCallback(VnptOcrActivity activity) {
        super(activity, activity.requestPermissions);
    }
}
