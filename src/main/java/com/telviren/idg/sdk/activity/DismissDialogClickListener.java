/*
 * Close-button handler for the guide dialog: it ignores clicks the hosting activity reports as
 * double clicks, and otherwise dismisses the dialog if it is still showing.
 */
package com.telviren.idg.sdk.activity;

import app.ekyc.sdk.core.activity.BaseOcrActivity;

import android.app.Dialog;
import android.view.View;

/* Listener */
public class DismissDialogClickListener implements View.OnClickListener {
    public final GuideDialogRunnable guideDialogRunnable;
    public final Dialog dialog;

    public DismissDialogClickListener(GuideDialogRunnable guideDialogRunnable, Dialog dialog) {
        /* Constructor */
        this.guideDialogRunnable = guideDialogRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (((BaseOcrActivity) guideDialogRunnable.activity).isDoubleClick()) return;
        // Guards against a null dialog or one that is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
