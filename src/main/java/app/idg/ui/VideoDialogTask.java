/*
 * Builds the same looping video dialog as VideoDialogRunnable from a raw resource and stores it in
 * DialogUtils.currentDialog. An inline listener closes it, sets DialogUtils.userClosedVideo and
 * calls onDone. The two classes repeat the same steps, so a change to the layout use or the close
 * handling has to be made in both.
 */
package app.idg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telviren.idg.sdk.R;

public final class VideoDialogTask implements Runnable {

    public final Context context;
    public final String videoName;
    public final DialogUtils.DoneCallback onDone;

    public VideoDialogTask(Context context, String videoName, DialogUtils.DoneCallback onDone) {
        this.context = context;
        this.videoName = videoName;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        AlertDialog.Builder builderCustom = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogCustom = inflater.inflate(R.layout.dialog_support_video, null);
        builderCustom.setView(dialogCustom);
        // Not cancelable, so the back key does nothing and the close button is the only way to
        // dismiss the dialog and reach onDone.
        builderCustom.setCancelable(false);

        VideoView video = (VideoView) dialogCustom.findViewById(R.id.videoView);
        final FrameLayout placeholder = (FrameLayout) dialogCustom.findViewById(R.id.placeholder);
        video.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoName));
        video.setDrawingCacheEnabled(true);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The placeholder covers the view until the video is prepared; looping then
                // repeats the clip until the dialog is closed.
                placeholder.setVisibility(View.GONE);
                mp.setLooping(true);
            }
        });
        video.start();

        ImageView btnClose = (ImageView) dialogCustom.findViewById(R.id.btnClose);
        btnClose.bringToFront();
        DialogUtils.currentDialog = builderCustom.create();
        DialogUtils.currentDialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever dialog currentDialog holds at tap time, which is this one
                // unless another video dialog was shown since.
                DialogUtils.currentDialog.dismiss();
                DialogUtils.userClosedVideo = true;
                onDone.onDone();
            }
        });
    }

}
