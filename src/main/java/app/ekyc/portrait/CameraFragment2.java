package app.ekyc.portrait;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.Collections;

/**
 * Camera preview on camera2, in the same TextureView as CameraFragment, whose picture is both the
 * preview frame and the taken picture. Without a camera the screen stays blank and quiet.
 */
public class CameraFragment2 extends CameraFragment {
    public CameraDevice cameraDevice;
    public CameraCaptureSession session;
    public Surface previewSurface;

    /**
     * Opens the camera of that facing; its preview starts once the session is ready, and then
     * the listener hears onCameraReady. Nothing happens before the preview surface exists or when
     * no such camera opens.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(int type) {
        cameraFacing = type;
        closeCamera();
        setCropRect(textureView);
        if (textureView == null || !textureView.isAvailable()) {
            return;
        }
        int lensFacing = type == SDKEnum.CameraTypeEnum.FRONT.getValue()
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    manager.openCamera(id, new DeviceCallback(), null);
                    return;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts (again, which also restarts focusing) or stops the repeating preview, and sets the
     * face crop band from the preview's size.
     */
    @Override
    public void setPreviewRunning(boolean running) {
        setCropRect(textureView);
        if (session == null) {
            return;
        }
        try {
            session.stopRepeating();
            if (running) {
                CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                request.addTarget(previewSurface);
                request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                if (faceMode) {
                    request.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                    request.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY);
                }
                session.setRepeatingRequest(request.build(), null, null);
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Opens the preview session of an opened camera.
     */
    public class DeviceCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            try {
                previewSurface = new Surface(textureView.getSurfaceTexture());
                camera.createCaptureSession(Collections.singletonList(previewSurface), new SessionCallback(), null);
            } catch (CameraAccessException | RuntimeException e) {
                e.printStackTrace();
                closeCamera();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    }

    /**
     * Starts the preview once the session is ready and tells the listener.
     */
    public class SessionCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession configured) {
            session = configured;
            setPreviewRunning(true);
            if (listener != null) {
                listener.onCameraReady();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession failed) {
            failed.close();
        }
    }
}
