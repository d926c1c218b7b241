/*
 * Shows OK/Cancel confirmation dialogs and hands video guide dialogs to the UI thread. The video
 * dialog on screen, and whether the user closed it, are kept in static fields that the video
 * runnables and VideoCloseListener read and write.
 */
package app.idg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.telviren.idg.sdk.R;

public class DialogUtils {

    /**
     * The video runnables set this when they show a dialog, and its close button dismisses it. A
     * second video dialog replaces the first in this field.
     */
    public static AlertDialog currentDialog;
    /**
     * Becomes true when the user presses a video dialog's close button.
     */
    public static boolean userClosedVideo = false;
    public static boolean helpShown = false;

    public interface ConfirmCallback {

        void onConfirm();

        void onCancel();

    }

    /**
     * callback must be non-null, since each button calls it after dismissing the dialog. The back
     * key can still cancel the dialog, and then neither callback runs.
     */
    public static void showConfirmDialog(Context context, String title, String message, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        context.getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                callback.onConfirm();
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                callback.onCancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The buttons are looked up after show() because AlertDialog creates them only then. The
        // colours apply only when both buttons are found.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null && negativeButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.color_blue));
            negativeButton.setTextColor(context.getResources().getColor(R.color.color_gray));
        }
    }

    public interface DoneCallback {

        void onDone();

    }

    /**
     * context must be an Activity or the cast throws. runOnUiThread runs the dialog at once when
     * already on the UI thread and posts it otherwise.
     */
    public static void showVideoDialog(final Context context, final String videoName, final DoneCallback onDone) {
        ((Activity) context).runOnUiThread(new VideoDialogRunnable(context, videoName, onDone));
    }

}
