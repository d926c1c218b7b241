package com.telviren.idg.sdk;

import android.graphics.Bitmap;
import android.view.TextureView;

import java.util.concurrent.Semaphore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * The camera's part: the preview TextureView shows the frame a test puts here (no camera runs
 * under Robolectric). Each read gets a copy, as TextureView.getBitmap does.
 */
@Implements(TextureView.class)
public class ShadowPreview extends ShadowTextureView {
    public static volatile Bitmap frame;
    /** When set, every other read gets this frame instead: a face that keeps moving. */
    public static volatile Bitmap otherFrame;
    /** When set, each read waits for a permit: the test hands the frames over one by one. */
    public static volatile Semaphore gate;
    /** How many times the preview was read. */
    public static volatile int reads;

    @Implementation
    protected Bitmap getBitmap() {
        Semaphore handOver = gate;
        if (handOver != null) {
            handOver.acquireUninterruptibly();
        }
        Bitmap current = reads++ % 2 == 1 && otherFrame != null ? otherFrame : frame;
        return current == null ? null : current.copy(Bitmap.Config.ARGB_8888, true);
    }
}
