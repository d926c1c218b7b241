/*
 * Runnable that switches the portrait fragment to PORTRAIT_STOP, shows a copy of the captured
 * bitmap in the circle view and then frees the source bitmap.
 */
package app.ekyc.portrait;

import android.graphics.Bitmap;

public class CaptureImageUpdater implements Runnable {
    public final PortraitFragment presenter;
    public final Bitmap bitmap;

    public CaptureImageUpdater(PortraitFragment presenter, Bitmap bitmap) {
        this.presenter = presenter;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        presenter.setMode(PortraitFragment.PortraitMode.PORTRAIT_STOP);
        presenter.cropPortrait = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        presenter.imgCapturedCircle.setImageBitmap(presenter.cropPortrait);
        // The view shows the copy, not this bitmap, so recycling it here leaves the preview
        // intact.
        bitmap.recycle();
    }

}
