/*
 * Closes the video dialog held in DialogUtils, records that the user closed it and runs the done
 * callback of the runnable that showed it.
 */
package app.idg.ui;

import android.view.View;

public class VideoCloseListener implements View.OnClickListener {

    public final VideoDialogRunnable runnable;

    public VideoCloseListener(VideoDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        DialogUtils.currentDialog.dismiss();
        DialogUtils.userClosedVideo = true;
        runnable.onDone.onDone();
    }

}
