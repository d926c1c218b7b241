/*
 * Runs whole capture flows through VnptOcrActivity and VnptFrontActivity against a local
 * EkycStubServer. Each test starts an activity through Fixtures and feeds card pictures straight
 * into the capture fragment's processCapturedImage. It then taps the screen's buttons and waits
 * for the activity to finish. The result helper requires RESULT_OK and returns the intent, whose
 * extras carry the OCR answer, upload hashes, saved image paths, liveness answers and post code
 * answers.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.ekyc.portrait.FrontCaptureFragment;
import app.ekyc.portrait.RearCaptureFragment;
import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * The document capture jobs as a host app runs them: pictures handed to the capture screens as
 * the camera would, the screens' own buttons tapped, the result read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentFlowTest {
    /**
     * Started before and stopped after each test. Its files map holds the uploaded pictures, keyed
     * by hash.
     */
    private EkycStubServer server;

    @Before
    public void startServer() throws Exception {
        Fixtures.resetConfig();
        server = Fixtures.startServer();
        // Only places listed here get a post code request. Origin location is left out, so its
        // result extra stays empty.
        SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue());
        SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue());
        SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Passes the same fixture fields, drawn in colour, as both picture arguments of
     * processCapturedImage.
     */
    static void takeFront(FrontCaptureFragment screen, String fields) throws Exception {
        screen.processCapturedImage(Fixtures.card(fields, true), Fixtures.card(fields, true));
    }

    static void takeRear(RearCaptureFragment screen, String fields) throws Exception {
        screen.processCapturedImage(Fixtures.card(fields, true), Fixtures.card(fields, true));
    }

    /**
     * Blocks until the activity is finishing, then requires RESULT_OK before returning the result
     * intent.
     */
    static Intent result(Activity activity) throws Exception {
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void identityCardFrontRearThenResultScreen() throws Exception {
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        // A first front with another id is retaken. Tapping repeat hides the result layout, and
        // the second capture shows it again.
        takeFront(activity.frontFragment, "{\"document\":\"identity_card\",\"id\":\"999\"}");
        Fixtures.tap(activity.frontFragment.repeatLayout);
        assertEquals(View.GONE, activity.frontFragment.cameraResultLayout.getVisibility());
        takeFront(activity.frontFragment, Fixtures.FRONT_ID);
        assertEquals(View.VISIBLE, activity.frontFragment.cameraResultLayout.getVisibility());
        // For an identity card, next on the front screen adds the rear capture screen.
        Fixtures.tap(activity.frontFragment.nextLayout);
        assertTrue(activity.rearFragment.isAdded());

        takeRear(activity.rearFragment, Fixtures.REAR_ID);
        Fixtures.tap(activity.rearFragment.nextLayout);
        // The result screen is filled from a background thread, so the test waits until the
        // presenter is added and its infoText is non-empty.
        Fixtures.waitFor(() -> activity.presenter.isAdded() && activity.presenter.infoText.length() > 0);
        assertTrue(activity.presenter.infoText.getText().toString().contains("001099012345"));
        // compareLayout is visible because both sides were live, the rule DocumentRulesTest
        // checks.
        assertEquals(View.VISIBLE, activity.presenter.compareLayout.getVisibility());

        Fixtures.tap(activity.presenter.finishButton);
        Intent result = result(activity);
        assertEquals("001099012345", new JSONObject(result.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("id"));
        // Each returned hash must be a key the server stored on upload, and each image path must
        // name an existing file.
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_FRONT")));
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_REAR")));
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).isFile());
        assertTrue(new File(result.getStringExtra("REAR_IMAGE")).isFile());
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"success\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("\"success\""));
        // The issue place gives 01 and the recent location 79. Origin location was not requested,
        // so its extra is an empty string.
        assertEquals("01", new JSONObject(result.getStringExtra("ISSUE_PLACE_RESULT")).getJSONObject("object").getString("code"));
        assertEquals("79", new JSONObject(result.getStringExtra("RECENT_LOCATION_RESULT")).getJSONObject("object").getString("code"));
        assertEquals("", result.getStringExtra("ORIGIN_LOCATION_RESULT"));
        assertEquals(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue(), result.getIntExtra("DOCUMENT_TYPE", 0));
        // No network problem occurred, so that extra is absent.
        assertFalse(result.hasExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void passportFrontOnlyFinishesWithoutResultScreenWhenFaceCheckIsOff() throws Exception {
        // A passport with face check off takes the front only and finishes straight after next,
        // without adding the presenter.
        SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();
        SdkConfig.enableFaceCheck = false;
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        takeFront(activity.frontFragment, "{\"document\":\"passport\",\"passport_no\":\"C1234567\",\"birth_place\":\"Đà Nẵng\"}");
        Fixtures.tap(activity.frontFragment.nextLayout);
        Intent result = result(activity);
        assertFalse(activity.presenter.isAdded());
        assertEquals("C1234567", new JSONObject(result.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("passport_no"));
        // The birth place Đà Nẵng gives code 48. No rear was taken, so there is no HASH_REAR
        // extra.
        assertEquals("48", new JSONObject(result.getStringExtra("BIRTH_PLACE_RESULT")).getJSONObject("object").getString("code"));
        assertFalse(result.hasExtra("HASH_REAR"));
        assertEquals(SDKEnum.DocumentTypeEnum.PASSPORT.getValue(), result.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void frontActivityReturnsTheFrontResults() throws Exception {
        // VnptFrontActivity returns front-only results for the configured type, here a driving
        // licence.
        SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();
        VnptFrontActivity activity = Fixtures.start(VnptFrontActivity.class);
        takeFront(activity.frontFragment, "{\"document\":\"driver_license\",\"id\":\"790123\",\"recent_location\":\"Cần Thơ\"}");
        Fixtures.tap(activity.frontFragment.nextLayout);
        Intent result = result(activity);
        assertEquals("790123", new JSONObject(result.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("id"));
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_FRONT")));
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).isFile());
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"success\""));
        // Cần Thơ as the recent location gives code 92.
        assertEquals("92", new JSONObject(result.getStringExtra("RECENT_LOCATION_RESULT")).getJSONObject("object").getString("code"));
        assertEquals(SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue(), result.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void leavingTheFrontScreenDoesNotWaitForTheServer() throws Exception {
        // Uses a controller rather than Fixtures.start, so the lifecycle can be driven while a
        // call is still in flight.
        ActivityController<VnptFrontActivity> controller = Fixtures.controller(VnptFrontActivity.class);
        VnptFrontActivity activity = controller.get();
        takeFront(activity.frontFragment, Fixtures.FRONT_ID);
        // The server now delays every answer by four seconds. The work started by next is
        // therefore still waiting when leaveWhileWaiting leaves the screen through the controller.
        server.delayMillis = 4000;
        Fixtures.tap(activity.frontFragment.nextLayout);
        Fixtures.leaveWhileWaiting(controller, activity.backgroundThread, server);
    }
}
