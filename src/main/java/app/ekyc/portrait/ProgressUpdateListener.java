/*
 * Copies each animated value of the step animator onto the owner's progress ring.
 */
package app.ekyc.portrait;

import android.animation.ValueAnimator;

/**
 * Moves the ring as the step's animator runs.
 */
public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PortraitFragment2.LiveFaceTask task;

    public ProgressUpdateListener(PortraitFragment2.LiveFaceTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, or this cast fails.
        task.owner.progressBar.setProgress((Integer) animation.getAnimatedValue());
    }
}
