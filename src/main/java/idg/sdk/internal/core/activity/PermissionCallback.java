package idg.sdk.internal.core.activity;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import ekyc.core.sdk.impl.activity.PermissionRationaleListener;

/**
 * VnptIdentityActivity's answer to the permission rationale: ask again, or close.
 */
public class PermissionCallback extends PermissionRationaleListener {
    public PermissionCallback(VnptIdentityActivity activity) {
        super(activity, activity.permissions);
    }
}
