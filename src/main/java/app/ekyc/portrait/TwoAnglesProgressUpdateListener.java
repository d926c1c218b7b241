/*
 * Copies each animation frame's value onto the owner's progress ring, so the ring fills as the
 * animator runs.
 */
package app.ekyc.portrait;

import android.animation.ValueAnimator;

/**
 * Moves the ring as the two-angle step's animator runs.
 */
public class TwoAnglesProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PortraitFragment2.LiveFaceTwoAnglesTask task;

    public TwoAnglesProgressUpdateListener(PortraitFragment2.LiveFaceTwoAnglesTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int animator; a float one would throw here.
        task.owner.progressBar.setProgress((Integer) animation.getAnimatedValue());
    }
}
