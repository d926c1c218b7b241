/*
 * Builds and shows a guide dialog with the given image and is meant to run on the UI thread. The
 * dialog cannot be cancelled, so back and outside touches do nothing and only its close button,
 * through GuideDialogCloseListener, can dismiss it.
 */
package com.telviren.idg.sdk.activity;

import app.idg.ui.SdkConfig;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.ImageView;

import com.telviren.idg.sdk.R;

public class GuideDialog implements Runnable {
    public final VnptOcrActivity activity;
    public final int drawableRes;

    public GuideDialog(VnptOcrActivity activity, int drawableRes) {
        this.activity = activity;
        this.drawableRes = drawableRes;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_support_v2);
        // A color value of 0 makes the window background fully transparent, so only the layout's
        // own content shows around the guide image.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView close = (ImageView) dialog.findViewById(R.id.btnClose);
        close.bringToFront();

        ImageView background = (ImageView) dialog.findViewById(R.id.bgHelp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setImageResource(drawableRes);
            // A color int is negative only when its top alpha bit is set, as in opaque 0xFF000000,
            // so any other value keeps the layout's own background.
            if (SdkConfig.useCustomBackground && SdkConfig.backgroundColor < 0)
                background.setBackgroundColor(SdkConfig.backgroundColor);
        }

        close.setOnClickListener(new GuideDialogCloseListener(this, dialog));
        dialog.show();
    }
}
