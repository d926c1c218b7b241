/*
 * Closes the guide dialog from its close button. A click is ignored while the activity reports a
 * double click, and nothing happens if the dialog is already gone or hidden.
 */
package com.telviren.idg.sdk.activity;

import android.app.Dialog;
import android.view.View;

public class GuideDialogCloseListener implements View.OnClickListener {
    public final GuideDialog guideDialog;
    public final Dialog dialog;

    public GuideDialogCloseListener(GuideDialog guideDialog, Dialog dialog) {
        this.guideDialog = guideDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (guideDialog.activity.isDoubleClick()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
