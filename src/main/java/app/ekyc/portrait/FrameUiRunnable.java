package app.ekyc.portrait;

/**
 * Before Lollipop the preview frame is read on the UI thread for the live face task.
 */
public class FrameUiRunnable implements Runnable {
    public final PortraitFragment.LiveFaceTask task;

    public FrameUiRunnable(PortraitFragment.LiveFaceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.owner.getCameraActivity() != null) {
            task.owner.currentFrame = task.owner.getCameraActivity().cameraFragment.getPreviewFrame();
        }
    }
}
