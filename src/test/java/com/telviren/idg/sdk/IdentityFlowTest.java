/*
 * Drives VnptIdentityActivity end to end against a local EkycStubServer. runToResultTabs feeds
 * both card sides their JSON, captures the portrait and waits for the worker to fill the result
 * tabs; the main test then taps Finish and checks the result intent's extras. Endpoints and
 * SdkConfig are static, so setup resets the config before pointing them at a fresh server, and
 * teardown stops that server.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.ekyc.portrait.PortraitFragment;
import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * The full eKYC job as a host app runs it: both card sides, then the portrait, then the result
 * tabs filled by the worker, then the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPreview.class)
public class IdentityFlowTest {
    private EkycStubServer server;

    /**
     * resetConfig must come first: it clears isSdkInitialized, which startServer then sets, and it
     * empties postCodeTypes before ORIGIN_LOCATION is added.
     */
    @Before
    public void startServer() throws Exception {
        Fixtures.resetConfig();
        server = Fixtures.startServer();
        SdkConfig.debugMode = true;
        SdkConfig.isNfcEnabled = true;
        SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue());
        // A straight face with turn 0 and no mask; the masked and blurred rows are expected to
        // read no for it.
        ShadowPreview.frame = Fixtures.face(0, false);
        ShadowPreview.otherFrame = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cardSidesPortraitResultTabsAndResult() throws Exception {
        VnptIdentityActivity activity = runToResultTabs();
        assertEquals(activity.getString(R.string.ekyc_rs_no), activity.validationFragment.maskedFaceText.getText().toString());
        assertEquals(activity.getString(R.string.ekyc_rs_no), activity.validationFragment.blurFaceText.getText().toString());
        // The validation count tab: with every check passed, the title ends in 12/12 and its first
        // colour span is green, as IdentityRulesTest's count cases also expect for a full count.
        CharSequence title = activity.resultTabsFragment.tabLayout.getTabAt(1).getText();
        assertTrue(title.toString(), title.toString().endsWith("12/12"));
        ForegroundColorSpan colour = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.md_green_600), colour.getForegroundColor());

        // Fixtures.tap first advances the looper two seconds, so this click is not taken as a
        // double click of the previous tap.
        Fixtures.tap(activity.resultTabsFragment.getView().findViewById(R.id.btnFinish));
        Intent result = DocumentFlowTest.result(activity);
        // Each *_RESULT extra is a server answer kept as a JSON string, with its fields under
        // object.
        assertEquals("001099012345", new JSONObject(result.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("id"));
        assertEquals("MATCH", new JSONObject(result.getStringExtra("COMPARE_RESULT")).getJSONObject("object").getString("msg"));
        assertEquals("success", new JSONObject(result.getStringExtra("LIVENESS_RESULT")).getJSONObject("object").getString("liveness"));
        assertEquals("no", new JSONObject(result.getStringExtra("MASKED_FACE_RESULT")).getJSONObject("object").getString("masked"));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"success\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("\"success\""));
        // Each hash extra has to be a key in the server's files map, tying the result to what the
        // server received.
        for (String hash : new String[]{"HASH_FRONT", "HASH_REAR", "HASH_PORTRAIT"}) {
            assertTrue(hash, server.files.containsKey(result.getStringExtra(hash)));
        }
        for (String image : new String[]{"FRONT_IMAGE", "REAR_IMAGE", "PORTRAIT_IMAGE"}) {
            assertTrue(image, new File(result.getStringExtra(image)).isFile());
        }
        // Only ORIGIN_LOCATION was added to postCodeTypes in setup, so it carries a matched code
        // while the issue place extra comes back as an empty string.
        assertEquals("35", new JSONObject(result.getStringExtra("ORIGIN_LOCATION_RESULT")).getJSONObject("object").getString("code"));
        assertEquals("", result.getStringExtra("ISSUE_PLACE_RESULT"));
        assertEquals(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue(), result.getIntExtra("DOCUMENT_TYPE", 0));
        JSONObject validation = new JSONObject(result.getStringExtra("VALIDATION_RESULT"));
        assertTrue(validation.getBoolean("liveness_card"));
        assertTrue(validation.getBoolean("liveness_face"));
        assertTrue(validation.getBoolean("masked_face"));
        assertTrue(validation.getBoolean("number_card_valid"));
        assertEquals(EkycStubServer.SERVER_VERSION, validation.getString("version_server"));
        assertEquals("[]", result.getStringExtra("REQUEST_BODY_RESULT"));
    }

    /** With the mask check off (its default) the tabs still complete, the count included. */
    @Test
    public void withoutTheMaskCheckTheTabsStillComplete() throws Exception {
        // Puts isNfcEnabled back to its resetConfig default, undoing setup; only the /12 total is
        // checked, since the passed count may differ here.
        SdkConfig.isNfcEnabled = false;
        VnptIdentityActivity activity = runToResultTabs();
        String title = activity.resultTabsFragment.tabLayout.getTabAt(1).getText().toString();
        assertTrue(title, title.endsWith("/12"));
    }

    /** Both card sides, the portrait and Next, until the result tabs have the compare row, server version and count. */
    private static VnptIdentityActivity runToResultTabs() throws Exception {
        // Each side's Next has to be tapped after its picture is taken for the flow to move to the
        // next screen.
        VnptIdentityActivity activity = Fixtures.start(VnptIdentityActivity.class);
        DocumentFlowTest.takeFront(activity.frontFragment, Fixtures.FRONT_ID);
        Fixtures.tap(activity.frontFragment.nextLayout);
        DocumentFlowTest.takeRear(activity.rearFragment, Fixtures.REAR_ID);
        Fixtures.tap(activity.rearFragment.nextLayout);

        PortraitFragment portrait = activity.portraitFragment;
        assertTrue(portrait.isAdded());
        // After the rear side, the shared camera fragment must already have switched to face mode
        // before the capture tap.
        assertTrue("the camera turned to the face", activity.cameraFragment2.faceMode);
        Fixtures.tap(portrait.btnCapture);
        // Capture runs off the UI thread, so waitFor steps the looper 10 ms at a time, for up to
        // 3000 rounds, until the portrait reaches PORTRAIT_STOP and Next can be pressed.
        Fixtures.waitFor(() -> portrait.mode == PortraitFragment.PortraitMode.PORTRAIT_STOP);
        Fixtures.tap(portrait.btnNext);

        assertTrue(activity.resultTabsFragment.isAdded());
        // The worker fills the tabs, so both the done flag and the server version text are waited
        // for before any of them is read.
        Fixtures.waitFor(() -> activity.isAllDone() && activity.presenter.serverVersionText.length() > 0);
        assertTrue(activity.presenter.infoText.getText().toString().contains("001099012345"));
        assertEquals(activity.getString(R.string.rs_face_match), activity.presenter.compareText.getText().toString());
        assertEquals(activity.getString(R.string.str_hop_le), activity.presenter.livenessFaceText.getText().toString());
        assertEquals(EkycStubServer.SERVER_VERSION, activity.presenter.serverVersionText.getText().toString());
        assertEquals(activity.getString(R.string.rs_yes_sametype), activity.validationFragment.frontRearText.getText().toString());
        return activity;
    }
}
