package ekyc.face.sdk.core.fragment;

/**
 * Told by the camera screens once their preview runs.
 */
public interface CameraListener {
    void onCameraReady();
}
