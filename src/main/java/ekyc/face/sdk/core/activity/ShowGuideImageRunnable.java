/*
 * Wraps a HelpDialogRunnable for the given activity and drawable and runs it in place, on
 * whichever thread runs this one.
 */
package ekyc.face.sdk.core.activity;

import android.app.Activity;

import app.idg.ui.HelpDialogRunnable;

/**
 * Shows the portrait guide picture in the help dialog.
 */
public class ShowGuideImageRunnable implements Runnable {
    public final Activity activity;
    public final int drawableRes;

    public ShowGuideImageRunnable(Activity activity, int drawableRes) {
        this.activity = activity;
        this.drawableRes = drawableRes;
    }

    @Override
    public void run() {
        new HelpDialogRunnable(activity, drawableRes).run();
    }
}
