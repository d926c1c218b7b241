package app.ekyc.portrait;

/**
 * Before Lollipop the preview frame is read on the UI thread for the two-angle task.
 */
public class TwoAnglesFrameCaptureRunnable implements Runnable {
    public final PortraitFragment2.LiveFaceTwoAnglesTask task;

    public TwoAnglesFrameCaptureRunnable(PortraitFragment2.LiveFaceTwoAnglesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.owner.getCameraActivity() != null) {
            task.owner.currentFrame = task.owner.getCameraActivity().cameraFragment.getPreviewFrame();
        }
    }
}
