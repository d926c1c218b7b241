package app.ekyc.portrait;

/**
 * Before Lollipop the preview frame is read on the UI thread for the three-angle task.
 */
public class FrameCaptureRunnable implements Runnable {
    public final PortraitFragment2.LiveFaceTask task;

    public FrameCaptureRunnable(PortraitFragment2.LiveFaceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.owner.getCameraActivity() != null) {
            task.owner.currentFrame = task.owner.getCameraActivity().cameraFragment.getPreviewFrame();
        }
    }
}
