/*
 * Click handler for retrying face capture: it turns live preview off, tells the stop listener to
 * halt the preview, then two seconds later starts a new LiveFaceTask if the conditions still hold.
 */
package app.ekyc.portrait;

import android.os.Handler;
import android.view.View;

import app.idg.ui.SdkConfig;

public class RetryClickListener implements View.OnClickListener {
    public final PortraitFragment presenter;

    public RetryClickListener(PortraitFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        PortraitFragment.setLivePreviewEnabled(presenter, false);
        presenter.stopListener.onStopPreview();

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Re-checked after the delay, so if within those 2000 ms the preview is
                // re-enabled, the mode leaves PORTRAIT or recording is switched off, no task
                // starts.
                if (!presenter.livePreviewEnabled
                        && presenter.mode == PortraitFragment.PortraitMode.PORTRAIT
                        && SdkConfig.isRecording) {
                    presenter.liveFaceTask = presenter.new LiveFaceTask();
                    presenter.liveFaceTask.execute();
                }
            }
        };
        handler.postDelayed(r, 2000);
    }

}
