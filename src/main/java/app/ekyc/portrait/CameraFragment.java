package app.ekyc.portrait;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.utils.SDKEnum;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import ekyc.face.sdk.core.fragment.CameraListener;

/**
 * Camera preview on android.hardware.Camera, for devices before Lollipop. The preview shows in a
 * TextureView, whose current picture is both the preview frame and the taken picture. Without a
 * camera the screen stays blank and quiet.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends Fragment implements TextureView.SurfaceTextureListener {
    public CameraListener listener;
    /**
     * Camera.CameraInfo facing: 0 back, 1 front.
     */
    public int cameraFacing = SDKEnum.CameraTypeEnum.BACK.getValue();
    public boolean faceMode = false;
    public TextureView textureView;
    public Camera camera;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new TextureView(inflater.getContext());
        textureView.setSurfaceTextureListener(this);
        return textureView;
    }

    @Override
    public void onDestroyView() {
        closeCamera();
        super.onDestroyView();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        openCamera(cameraFacing);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        setCropRect(textureView);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // each new preview picture is read when asked for, by getPreviewFrame
    }

    /**
     * Opens the camera of that facing and starts its preview; nothing happens before the preview
     * surface exists or when no such camera opens.
     */
    public void openCamera(int type) {
        cameraFacing = type;
        closeCamera();
        setCropRect(textureView);
        if (textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == cameraFacing) {
                    camera = Camera.open(id);
                    break;
                }
            }
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            setPreviewRunning(true);
            if (listener != null) {
                listener.onCameraReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    public void switchCamera() {
        openCamera(1 - cameraFacing);
    }

    /**
     * Face mode asks the camera to meter and focus on faces; the preview restarts with it.
     */
    public void setFaceMode(boolean faceMode) {
        this.faceMode = faceMode;
        setPreviewRunning(true);
    }

    /**
     * Starts (again, which also restarts focusing) or stops the preview, and sets the face crop
     * band from the preview's size.
     */
    public void setPreviewRunning(boolean running) {
        setCropRect(textureView);
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            if (running) {
                camera.startPreview();
                if (faceMode && camera.getParameters().getMaxNumDetectedFaces() > 0) {
                    camera.startFaceDetection();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        setPreviewRunning(false);
    }

    /**
     * The picture the preview shows now, or null without one.
     */
    public Bitmap getPreviewFrame() {
        return textureView == null ? null : textureView.getBitmap();
    }

    /**
     * Takes the preview's picture and hands it to the screen on show.
     */
    public void capture(boolean face) {
        handOn(this, getPreviewFrame(), face);
    }

    public void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The face crop band: the whole width, and the square of it in the middle of the height.
     */
    public static void setCropRect(View preview) {
        if (preview == null || preview.getWidth() == 0) {
            return;
        }
        int width = preview.getWidth(), height = preview.getHeight();
        int[] rect = BaseOcrActivity.previewCropRect;
        rect[0] = width;
        rect[2] = Math.max(0, (height - width) / 2);
        rect[3] = Math.min(height, rect[2] + width);
    }

    /**
     * Hands a taken picture to the screen on show. A face picture goes to the portrait screen
     * with its face band cut out; a document picture goes to the front or rear screen with the
     * card cut out, and cropParams tells where the card was.
     */
    public static void handOn(Fragment camera, Bitmap picture, boolean face) {
        if (picture == null || !(camera.getActivity() instanceof BaseOcrActivity)) {
            return;
        }
        final BaseOcrActivity activity = (BaseOcrActivity) camera.getActivity();
        int width = picture.getWidth(), height = picture.getHeight();
        if (face) {
            int[] rect = BaseOcrActivity.previewCropRect;
            int top = Math.min(rect[2], height - 1);
            int bottom = rect[0] == 0 ? height : Math.min(Math.max(rect[3], top + 1), height);
            final Bitmap crop = cut(picture, 0, top, rect[0] == 0 ? width : Math.min(rect[0], width), bottom - top);
            final PortraitFragment basic = activity.portraitFragment;
            final PortraitFragment2 advanced = activity.portraitFragment2;
            if (basic != null && basic.isAdded()) {
                basic.saveCapturedPortrait(picture);
                activity.runOnUiThread(new CaptureImageUpdater(basic, crop));
            } else if (advanced != null && advanced.isAdded()) {
                advanced.fullBitmap = picture.copy(Bitmap.Config.ARGB_8888, false);
                advanced.loadCapturedBitmap(picture);
                advanced.previewBitmap = crop;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advanced.setState(PortraitFragment2.ViewState.PORTRAIT_STOP);
                        advanced.capturedCircleImage.setImageBitmap(crop);
                    }
                });
            }
            return;
        }
        // the card guide: 90% of the width, ID-1 card proportions, in the middle of the height
        int cardWidth = width * 9 / 10, cardHeight = Math.min(height, Math.round(cardWidth / 1.586f));
        int left = (width - cardWidth) / 2, top = (height - cardHeight) / 2;
        BaseOcrActivity.cropParams[0] = left / (float) width;
        BaseOcrActivity.cropParams[1] = top / (float) height;
        Bitmap card = cut(picture, left, top, cardWidth, cardHeight);
        if (activity.frontFragment != null && activity.frontFragment.isAdded()) {
            activity.frontFragment.processCapturedImage(picture, card);
        } else if (activity.rearFragment != null && activity.rearFragment.isAdded()) {
            activity.rearFragment.processCapturedImage(picture, card);
        }
    }

    /**
     * A part of the picture as a bitmap of its own, even when the part is the whole.
     */
    private static Bitmap cut(Bitmap picture, int x, int y, int width, int height) {
        Bitmap part = Bitmap.createBitmap(picture, x, y, width, height);
        return part == picture ? picture.copy(Bitmap.Config.ARGB_8888, false) : part;
    }
}
