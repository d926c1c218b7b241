/*
 * Shows a message rendered from HTML in a custom dialog whose Yes button ends the whole process
 * with System.exit. Tapping Yes never returns control to the app, and the task must run on the UI
 * thread of a live activity.
 */
package app.idg.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telviren.idg.sdk.R;

public final class HtmlMessageTask implements Runnable {

    public final Activity activity;
    public final String message;

    public HtmlMessageTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Only outside touches are blocked; the back key can still dismiss the dialog without
        // exiting.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // These views belong to the layout inflated above, so they are looked up on layoutView
        // directly.
        TextView text_message = (TextView) layoutView.findViewById(R.id.text_message);
        Button btn_yes = (Button) layoutView.findViewById(R.id.btnYes);
        // From Android N on, fromHtml takes a mode flag. Compact mode separates block elements
        // with one line break instead of two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            text_message.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        else
            text_message.setText(Html.fromHtml(message));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                System.exit(0);
            }
        });
    }

}
