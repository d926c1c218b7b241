/*
 * Builds and shows a guide dialog on the UI thread. The dialog has no title and a transparent
 * window, shows the given image, and cannot be cancelled, so only its close button dismisses it.
 */
package com.telviren.idg.sdk.activity;

import app.idg.ui.SdkConfig;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.ImageView;

import com.telviren.idg.sdk.R;

public class GuideDialogRunnable implements Runnable {

    public final VnptFrontActivity activity;
    public final int imageResId;

    public GuideDialogRunnable(VnptFrontActivity activity, int imageResId) {
        /* Constructor */
        this.activity = activity;
        this.imageResId = imageResId;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_support_v2);
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /* Init */
        ImageView guideBtn = dialog.findViewById(R.id.btnClose);
        // Raised above the image so it stays drawn on top and clickable.
        guideBtn.bringToFront();
        ImageView bgHelp = dialog.findViewById(R.id.bgHelp);
        // The image and the optional colour are applied only from API 16 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bgHelp.setImageResource(imageResId);
            // Only a negative colour is applied, which for an ARGB int means the top alpha bit is
            // set: opaque white, 0xFFFFFFFF, is -1 and passes, while a fully transparent colour is
            // non-negative and is skipped.
            if (SdkConfig.useCustomBackground && SdkConfig.backgroundColor < 0) {
                bgHelp.setBackgroundColor(SdkConfig.backgroundColor);
            }
        }

        /* Click */
        guideBtn.setOnClickListener(new DismissDialogClickListener(GuideDialogRunnable.this, dialog));

        /* Show */
        dialog.show();
    }
}
