/*
 * Last pipeline step, run on the UI thread: it refreshes the screen through the activity, then
 * returns the collected results and finishes.
 */
package com.telviren.idg.sdk.activity;

/* Run */
public class FinishResultRunnable implements Runnable {
    public final PostProcessRunnable postProcessRunnable;

    public FinishResultRunnable(PostProcessRunnable postProcessRunnable) {
        /* Constructor */
        this.postProcessRunnable = postProcessRunnable;
    }

    @Override
    public void run() {
        VnptFrontActivity.dispatchUiUpdate(postProcessRunnable.activity);
        postProcessRunnable.activity.finishWithResult();
    }
}
