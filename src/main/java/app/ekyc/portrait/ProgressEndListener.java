package app.ekyc.portrait;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.idg.face.FaceDetector;

/**
 * When a step's animation ends: after the straight step the sequence is done; after any other
 * step the guide shows nextStep and the task waits for nextTurn.
 */
public class ProgressEndListener extends AnimatorListenerAdapter {
    public final PortraitFragment2.LiveFaceTask task;
    public final String[] values;
    public final int nextStep;
    public final FaceDetector.FaceAction nextTurn;

    public ProgressEndListener(PortraitFragment2.LiveFaceTask task, String[] values, int nextStep, FaceDetector.FaceAction nextTurn) {
        this.task = task;
        this.values = values;
        this.nextStep = nextStep;
        this.nextTurn = nextTurn;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (values[0].equals("straight")) {
            task.done = true;
            return;
        }
        PortraitFragment2.showGuideStep(task.owner, nextStep);
        task.currentTurn = nextTurn;
        task.turnPrompted = false;
    }
}
