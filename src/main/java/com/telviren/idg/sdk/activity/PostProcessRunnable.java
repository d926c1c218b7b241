/*
 * Final background step: it matches the extracted places to post codes, then hands off to the UI
 * thread to finish.
 */
package com.telviren.idg.sdk.activity;

/* Run */
public class PostProcessRunnable implements Runnable {
    public final VnptFrontActivity activity;

    public PostProcessRunnable(VnptFrontActivity activity) {
        /* Constructor */
        this.activity = activity;
    }

    @Override
    public void run() {
        VnptFrontActivity.translateLocations(activity);
        activity.runOnUiThread(new FinishResultRunnable(this));
    }
}
