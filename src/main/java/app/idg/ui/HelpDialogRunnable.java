/*
 * Shows a help dialog with a transparent window that displays one image resource. The dialog is
 * not cancelable, so only its close button dismisses it. The close button checks and updates a
 * static timestamp in AppUtils, so any click recorded there within the last second makes a tap
 * here be ignored.
 */
package app.idg.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telviren.idg.sdk.R;

public final class HelpDialogRunnable implements Runnable {

    public final Context context;

    public final int imageResId;

    public HelpDialogRunnable(final Context context, final int imageResId) {
        this.context = context;
        this.imageResId = imageResId;
    }

    @Override
    public void run() {
        final Dialog helpDialog = new Dialog(context);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.dialog_support_v2);
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnClose = (ImageView) helpDialog.findViewById(R.id.btnClose);
        btnClose.bringToFront();
        ImageView bg_help = (ImageView) helpDialog.findViewById(R.id.bgHelp);

        // Below SDK 16 the layout keeps its own image and background.
        if (Build.VERSION.SDK_INT >= 16) {
            bg_help.setImageResource(imageResId);
            // A colour int whose alpha byte is 0x80 or more is negative, as opaque black
            // 0xFF000000 is. Only such colours are applied, and the default 0 is skipped.
            if (SdkConfig.useCustomBackground && SdkConfig.backgroundColor < 0)
                bg_help.setBackgroundColor(SdkConfig.backgroundColor);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that come within a second of the previous one
                boolean doubleClick;
                try {
                    // The timestamp moves only on accepted clicks. With the last accepted click at
                    // 5000 ms, a tap at 5600 is dropped and one at 6100 closes the dialog.
                    if (SystemClock.elapsedRealtime() - AppUtils.lastCheckTime < 1000L) {
                        Log.d("IDG_FunctionUtils", "double click");
                        doubleClick = true;
                    } else {
                        AppUtils.lastCheckTime = SystemClock.elapsedRealtime();
                        doubleClick = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doubleClick = false;
                }
                if (doubleClick) {
                    return;
                }
                if (helpDialog != null && helpDialog.isShowing()) {
                    helpDialog.dismiss();

                }
            }
        });
        helpDialog.show();
    }

}
