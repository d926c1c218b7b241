/*
 * Builds and shows a non-cancelable dialog that loops a video from the app's raw resources. The
 * dialog is stored in DialogUtils.currentDialog, and a VideoCloseListener on the close button
 * dismisses it and calls onDone.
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

public final class VideoDialogRunnable implements Runnable {

    public final Context context;

    public final String videoName;

    /**
     * Public so that VideoCloseListener can call it when the dialog is closed.
     */
    public final DialogUtils.DoneCallback onDone;

    public VideoDialogRunnable(final Context context, final String videoName, final DialogUtils.DoneCallback onDone) {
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
        builderCustom.setCancelable(false);

        final VideoView video = (VideoView) dialogCustom.findViewById(R.id.videoView);
        final FrameLayout placeholder = (FrameLayout) dialogCustom.findViewById(R.id.placeholder);
        video.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoName));  // for local raw resource
        video.setDrawingCacheEnabled(true);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                placeholder.setVisibility(View.GONE); // hide the overlay
                mp.setLooping(true); // restart the video after play is complete
            }
        });
        // VideoView holds this start request until the video is prepared, then plays.
        video.start();

        ImageView btnClose = (ImageView) dialogCustom.findViewById(R.id.btnClose);
        btnClose.bringToFront();
        // Stored before show so the close listener finds this dialog.
        DialogUtils.currentDialog = builderCustom.create();
        DialogUtils.currentDialog.show();

        btnClose.setOnClickListener(new VideoCloseListener(this));
    }

}
