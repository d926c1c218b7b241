/*
 * Checks which fragments each activity puts in its containers first. The three document activities
 * open on the camera and the front capture screen, and the tutorial setting opens the type chooser
 * instead. The portrait activity leaves its UI container empty until onCameraReady is called.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.ekyc.portrait.PortraitFragment;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    /**
     * SdkConfig holds static settings, so a showTutorial set by one test would otherwise carry
     * into the next.
     */
    @Before
    public void reset() {
        Fixtures.resetConfig();
    }

    /**
     * Returns the fragment now placed in that container id, or null when there is none.
     */
    private static Fragment shown(BaseOcrActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void documentActivitiesOpenOnCameraAndFrontScreen() {
        for (Class<? extends BaseOcrActivity> type : new Class[]{VnptOcrActivity.class, VnptFrontActivity.class, VnptIdentityActivity.class}) {
            BaseOcrActivity activity = Fixtures.start(type);
            assertTrue(type.getSimpleName(), shown(activity, R.id.cameraContainer) instanceof CameraFragment2);
            assertTrue(type.getSimpleName(), shown(activity, R.id.uiContainer) instanceof FrontCaptureFragment);
        }
    }

    @Test
    public void tutorialOpensOnDocumentTypeChooser() {
        // Set before start, because the activity's first screen is built during setup.
        SdkConfig.showTutorial = true;
        BaseOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        assertTrue(shown(activity, R.id.uiContainer) instanceof CaptureFragment);
    }

    @Test
    public void portraitScreenFollowsCameraReady() {
        VnptPortraitActivity activity = Fixtures.start(VnptPortraitActivity.class);
        assertEquals(null, shown(activity, R.id.uiContainer));
        activity.onCameraReady();
        // Commits made by onCameraReady may still be pending; running them here is what lets the
        // lookup below see PortraitFragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity, R.id.uiContainer) instanceof PortraitFragment);
        // A view shows the fragment has gone through creating its layout, not just been added.
        assertNotNull(activity.portraitFragment.getView());
    }
}
