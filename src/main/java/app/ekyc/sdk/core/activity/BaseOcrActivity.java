package app.ekyc.sdk.core.activity;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.telviren.innovation.ai.cv.FaceDetection;

import java.util.ArrayList;

import app.common.image.ImageFileUtils;
import app.ekyc.portrait.CameraFragment;
import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.ekyc.portrait.OcrPresenter;
import app.ekyc.portrait.PortraitFragment;
import app.ekyc.portrait.PortraitFragment2;
import app.ekyc.portrait.RearCaptureFragment;
import app.ekyc.portrait.ValidationResultFragment;
import app.idg.face.FaceDetector;
import idg.sdk.internal.core.fragment.ResultTabsFragment;

/**
 * Base of the SDK's activities: sets the layout, starts the face detector and the picture folder,
 * then hands on to initViews. The screens reach each other through the fields below.
 */
public abstract class BaseOcrActivity extends AppCompatActivity {
    /**
     * The face crop band of the preview: [0] crop width, [2] top, [3] bottom. Set by the camera
     * screen when its preview starts; 0 width means not known yet.
     */
    public static int[] previewCropRect = new int[4];
    /**
     * Where the card was cut from the last document picture, as fractions of its width and
     * height; sent as crop_param.
     */
    public static float[] cropParams = new float[2];
    /**
     * Request bodies kept for the host, returned as REQUEST_BODY_RESULT.
     */
    public static ArrayList<String> requestBodies = new ArrayList<>();

    public CaptureFragment captureFragment;
    public FrontCaptureFragment frontFragment;
    public RearCaptureFragment rearFragment;
    public CameraFragment cameraFragment;
    public CameraFragment2 cameraFragment2;
    public PortraitFragment portraitFragment;
    public PortraitFragment2 portraitFragment2;
    public OcrPresenter presenter;
    public ValidationResultFragment validationFragment;
    public ResultTabsFragment resultTabsFragment;
    public long lastClickTime = 0L;

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ImageFileUtils.folder = getFilesDir();
        FaceDetector.modelParams = FaceDetection.init();
        FaceDetector.initialized = true;
        initViews();
    }

    /**
     * A click within 1000 ms of the last accepted one is a double click.
     */
    public boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
