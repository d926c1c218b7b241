/*
 * Checks VnptIdentityActivity's result rules one step at a time. Each test starts a fresh activity
 * with preset flags, writes a response JSON into a field such as ocrJson or compareJson, and calls
 * the step that reads it. It then checks the flags, customerInfo, or the tab and validation views.
 * Steps that draw results need resultTabsFragment opened first, and every test begins from
 * resetConfig because the settings are static.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.idg.ui.SdkConfig;

/**
 * The rules the full flow rests on, each through VnptIdentityActivity's own steps with the
 * answers preset (a network timeout skips the calls).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityRulesTest {
    private VnptIdentityActivity activity;

    @Before
    public void start() {
        Fixtures.resetConfig();
        activity = Fixtures.start(VnptIdentityActivity.class);
        activity.networkTimeout = true;
        // Both card liveness results are preset as passed, so the outcomes below turn on the
        // response fields each test changes.
        activity.frontLivenessOk = activity.rearLivenessOk = true;
    }

    /**
     * Builds an OCR answer with the success message, high probabilities and a legal card. The
     * fields text goes in right after tampering, so it must begin with a comma, or be empty for
     * the plain card.
     */
    private static String card(String fields) {
        return "{\"message\":\"IDG-00000000\",\"object\":{\"id_probs\":\"[0.99, 0.98]\",\"name_prob\":0.99,"
                + "\"birth_day_prob\":0.99,\"origin_location_prob\":0.99,\"recent_location_prob\":0.99,"
                + "\"tampering\":{\"is_legal\":\"yes\",\"warning\":[]}" + fields + "}}";
    }

    /**
     * Sets ocrSuccess to true first so that a false can only come from this processOcrResult call.
     * It then reads the flag back from Gson's JSON of customerInfo, under the name ocrSuccess.
     */
    private boolean ocrSuccessAfterOcr(String json) throws Exception {
        activity.customerInfo.setOcrSuccess(true);
        activity.ocrJson = json;
        activity.processOcrResult();
        return new JSONObject(new Gson().toJson(activity.customerInfo)).getBoolean("ocrSuccess");
    }

    @Test
    public void expiryFollowsTheCardType() throws Exception {
        // Type 1 reads back_expire_warning, so yes fails OCR and sets expireWarning. The flag is
        // cleared by hand so the type 2 case is judged on its own.
        assertFalse("CMT reads back_expire_warning", ocrSuccessAfterOcr(card(",\"type_id\":1,\"back_expire_warning\":\"yes\"")));
        assertTrue(activity.expireWarning);
        activity.expireWarning = false;
        assertTrue("CCCD does not", ocrSuccessAfterOcr(card(",\"type_id\":2,\"back_expire_warning\":\"yes\"")));
        assertFalse(activity.expireWarning);
        // For type 2, expire_warning counts even when written in upper case as YES.
        assertFalse(ocrSuccessAfterOcr(card(",\"type_id\":2,\"expire_warning\":\"YES\"")));
        assertTrue(activity.expireWarning);
    }

    @Test
    public void probabilityThresholdCountsEachTypesFields() throws Exception {
        String lowBirthDay = card(",\"birth_day_prob\":0.5");
        String lowRecent = card(",\"recent_location_prob\":0.5");
        // Each row holds document type, response and expected ocrSuccess. A birth day at 0.5 fails
        // an identity card but not a military card. A recent location at 0.5 passes a passport but
        // fails a driver license, and so does an id probability of 0.92.
        Object[][] cases = {
                {SDKEnum.DocumentTypeEnum.IDENTITY_CARD, lowBirthDay, false},
                {SDKEnum.DocumentTypeEnum.MILITARY_CARD, lowBirthDay, true},
                {SDKEnum.DocumentTypeEnum.PASSPORT, lowRecent, true},
                {SDKEnum.DocumentTypeEnum.DRIVER_LICENSE, lowRecent, false},
                {SDKEnum.DocumentTypeEnum.DRIVER_LICENSE, card(",\"id_probs\":\"[0.99, 0.92]\""), false}};
        for (Object[] c : cases) {
            SdkConfig.documentType = ((SDKEnum.DocumentTypeEnum) c[0]).getValue();
            assertEquals(c[0] + " " + c[1], c[2], ocrSuccessAfterOcr((String) c[1]));
        }
    }

    @Test
    public void warningsMismatchesAndFaceSwap() throws Exception {
        assertFalse("a first warning clears OCR success", ocrSuccessAfterOcr(card(",\"warning_msg\":[\"anh_mo\"]")));
        // With ocrSuccess set true again, a plain card passes, so a warning fails only the call it
        // arrives with.
        assertTrue(ocrSuccessAfterOcr(card("")));
        assertTrue("an empty list is no warning", ocrSuccessAfterOcr(card(",\"warning_msg\":[]")));
        // ocrDone is cleared first, so the check shows that an HTML body, which is not JSON, still
        // ends OCR.
        activity.ocrDone = false;
        activity.ocrJson = "<html>502 Bad Gateway</html>";
        activity.processOcrResult();
        assertTrue("an error page ends OCR too", activity.ocrDone);
        activity.ocrJson = "{\"message\":\"IDG-00010003\",\"errors\":[]}";
        activity.processOcrResult();
        assertTrue(activity.faceSwapDetected);
        activity.faceSwapDetected = false;

        // This error text clears sampleTypeCard and still counts as a card result, without a face
        // swap.
        activity.ocrJson = "{\"message\":\"IDG-00010003\",\"errors\":[\"Dau vao mat truoc va sau khong cung loai\"]}";
        activity.processOcrResult();
        assertFalse(activity.sampleTypeCard);
        assertTrue(activity.hasCardResult);
        assertFalse(activity.faceSwapDetected);

        // Front card liveness can also flag the swap through face_swapping, as the other error
        // text below does.
        activity.livenessCardFrontJson = "{\"message\":\"IDG-00000000\",\"object\":{\"liveness\":\"success\",\"face_swapping\":true}}";
        VnptIdentityActivity.checkFrontLiveness(activity);
        assertTrue(activity.faceSwapDetected);
        activity.faceSwapDetected = false;
        activity.ocrJson = "{\"message\":\"IDG-00010003\",\"errors\":[\"Anh mat truoc bi thay the\"]}";
        activity.processOcrResult();
        assertTrue(activity.faceSwapDetected);
    }

    @Test
    public void cardChecksShowOnlyWhenTheNumberCheckFails() throws Exception {
        // Opens the result tabs so the validation fragment's views exist for updateResultUi.
        VnptIdentityActivity.openFragment(activity, activity.resultTabsFragment);
        // Tampering warnings id_sua_xoa and invalid_dob stay hidden while is_legal is yes and are
        // shown once it is no. The date of birth warning is listed before the edit warning, though
        // the array holds them the other way round.
        String edited = ",\"tampering\":{\"is_legal\":\"%s\",\"warning\":[\"id_sua_xoa\",\"invalid_dob\"]}";
        activity.ocrJson = card(String.format(edited, "yes"));
        activity.processOcrResult();
        VnptIdentityActivity.updateResultUi(activity);
        assertEquals(View.GONE, activity.validationFragment.errorText.getVisibility());

        activity.ocrJson = card(String.format(edited, "no"));
        activity.processOcrResult();
        VnptIdentityActivity.updateResultUi(activity);
        assertEquals(View.VISIBLE, activity.validationFragment.errorText.getVisibility());
        assertEquals(activity.getString(R.string.warn_dob) + "\n" + activity.getString(R.string.warn_edited),
                activity.validationFragment.errorText.getText().toString());
    }

    @Test
    public void maskAndLivenessAreSkippedAfterAFailedCompare() {
        // A NOMATCH compare marks the compare, mask and liveness steps done at once and leaves
        // compareSuccess false.
        activity.compareJson = "{\"message\":\"IDG-00000000\",\"object\":{\"msg\":\"NOMATCH\"}}";
        VnptIdentityActivity.verifyFaceMatch(activity);
        assertTrue(activity.compareDone && activity.maskCheckDone && activity.livenessDone);
        assertFalse(activity.customerInfo.isCompareSuccess());
    }

    @Test
    public void validationCountIsOutOfTwelveOrElevenAndGreenOnlyWhenFull() {
        VnptIdentityActivity.openFragment(activity, activity.resultTabsFragment);
        activity.customerInfo.setCompareSuccess(true);
        // Each row holds type, errorCode, shown count and colour. An identity card with 11 shows
        // 11/12 in red. A military card with 15 still shows 12/12 in green. A passport counts out
        // of 11, so 11 is full and green.
        Object[][] cases = {
                {SDKEnum.DocumentTypeEnum.IDENTITY_CARD, 11, "11/12", R.color.md_red_600},
                {SDKEnum.DocumentTypeEnum.MILITARY_CARD, 15, "12/12", R.color.md_green_600},
                {SDKEnum.DocumentTypeEnum.PASSPORT, 11, "11/11", R.color.md_green_600}};
        for (Object[] c : cases) {
            SdkConfig.documentType = ((SDKEnum.DocumentTypeEnum) c[0]).getValue();
            SdkConfig.errorCode = (int) c[1];
            activity.updateValidationCount();
            // Runs whatever the count update posted to the main thread before the title is read.
            shadowOf(Looper.getMainLooper()).idle();
            CharSequence title = activity.resultTabsFragment.tabLayout.getTabAt(1).getText();
            assertEquals(activity.getString(R.string.title_validation_count, c[2]), title.toString());
            ForegroundColorSpan colour = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0];
            assertEquals(activity.getResources().getColor((int) c[3]), colour.getForegroundColor());
            // The count update must leave errorCode at 0 after each row.
            assertEquals(0, SdkConfig.errorCode);
        }
    }

    @Test
    public void chooserOpensTheChosenTypeWithItsGuide() {
        SdkConfig.showTutorial = true;
        // A second activity, started after showTutorial is set so that it opens on the chooser;
        // the one from start is not used here.
        VnptIdentityActivity chooser = Fixtures.start(VnptIdentityActivity.class);
        Fixtures.tap(chooser.captureFragment.getView().findViewById(R.id.btnDriverLicense));
        assertTrue(chooser.frontFragment.isAdded());
        // rearLivenessOk here belongs to the chooser activity, not to the one preset in start.
        assertTrue("no rear side to check", chooser.rearLivenessOk);
        Dialog guide = ShadowDialog.getLatestDialog();
        ImageView image = guide.findViewById(R.id.bgHelp);
        // The guide dialog must show the driver license's own picture.
        assertEquals(R.drawable.guide_bang_lai_xe, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
