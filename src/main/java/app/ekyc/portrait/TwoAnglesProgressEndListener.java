/*
 * When a two-angle progress animation ends, either marks the task done or moves it to the next
 * guide step and turn; values[0] decides which, with "straight" ending the task and anything else
 * advancing it.
 */
package app.ekyc.portrait;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.idg.face.FaceDetector;

/**
 * ProgressEndListener for the two-angle task: right, then straight, then done.
 */
public class TwoAnglesProgressEndListener extends AnimatorListenerAdapter {
    public final PortraitFragment2.LiveFaceTwoAnglesTask task;
    public final String[] values;
    public final int nextStep;
    public final FaceDetector.FaceAction nextTurn;

    public TwoAnglesProgressEndListener(PortraitFragment2.LiveFaceTwoAnglesTask task, String[] values, int nextStep, FaceDetector.FaceAction nextTurn) {
        this.task = task;
        this.values = values;
        this.nextStep = nextStep;
        this.nextTurn = nextTurn;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The straight pose is the last one, so no further step or turn is set up.
        if (values[0].equals("straight")) {
            task.done = true;
            return;
        }
        PortraitFragment2.showGuideStep(task.owner, nextStep);
        task.currentTurn = nextTurn;
        // Cleared together with the currentTurn change, so the flag refers to the new turn.
        task.turnPrompted = false;
    }
}
