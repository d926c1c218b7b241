package ekyc.face.sdk.core.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import ekyc.core.sdk.impl.activity.PermissionRationaleListener;

/**
 * VnptPortraitActivity's answer to the permission rationale: ask again, or close.
 */
public class PermissionRunnable extends PermissionRationaleListener {
    public PermissionRunnable(VnptPortraitActivity activity) {
        super(activity, activity.permissions);
    }
}
