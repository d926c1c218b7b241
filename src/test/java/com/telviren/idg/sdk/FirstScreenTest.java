package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.ekyc.portrait.PortraitFragment;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SdkConfig.showTutorial = false;
        SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
        SdkConfig.versionType = SDKEnum.VersionSDKEnum.STANDARD.getValue();
    }

    private static Fragment shown(BaseOcrActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void documentActivitiesOpenOnCameraAndFrontScreen() {
        for (Class<? extends BaseOcrActivity> type : new Class[]{VnptOcrActivity.class, VnptFrontActivity.class, VnptIdentityActivity.class}) {
            BaseOcrActivity activity = Robolectric.buildActivity(type).setup().get();
            assertTrue(type.getSimpleName(), shown(activity, R.id.cameraContainer) instanceof CameraFragment2);
            assertTrue(type.getSimpleName(), shown(activity, R.id.uiContainer) instanceof FrontCaptureFragment);
        }
    }

    @Test
    public void tutorialOpensOnDocumentTypeChooser() {
        SdkConfig.showTutorial = true;
        BaseOcrActivity activity = Robolectric.buildActivity(VnptOcrActivity.class).setup().get();
        assertTrue(shown(activity, R.id.uiContainer) instanceof CaptureFragment);
    }

    @Test
    public void portraitScreenFollowsCameraReady() {
        VnptPortraitActivity activity = Robolectric.buildActivity(VnptPortraitActivity.class).setup().get();
        assertEquals(null, shown(activity, R.id.uiContainer));
        activity.onCameraReady();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity, R.id.uiContainer) instanceof PortraitFragment);
        assertNotNull(activity.portraitFragment.getView());
    }
}
