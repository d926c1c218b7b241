/*
 * Checks single rules of the document flows by calling the activities' static steps directly on
 * started activities. Most tests need no server. The tests cover the document code per type, rear
 * liveness for one-sided types, which places get post code requests, and card parsing that must
 * still finish on an empty warning list or a non-JSON page. They also cover the face comparison
 * row, which appears only when both sides are live, and which liveness answers count as live.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telviren.idg.sdk.activity.FrontPendingFinish;
import com.telviren.idg.sdk.activity.FrontResultDelivery;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * The rules the document flows rest on: which document code each type sends, which places get a
 * post code, when a card counts as live.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest {

    @Before
    public void reset() {
        Fixtures.resetConfig();
    }

    @Test
    public void eachDocumentTypeSendsItsCodeAndOneSidedTypesNeedNoRear() {
        VnptFrontActivity front = Fixtures.start(VnptFrontActivity.class);
        front.networkProblem = true;
        // Pairs of document type and the code that parseDocumentInfo must leave in documentCode:
        // identity card -1, passport 5, military card 7, driving licence 6.
        int[][] codes = {{SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue(), -1}, {SDKEnum.DocumentTypeEnum.PASSPORT.getValue(), 5},
                {SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue(), 7}, {SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue(), 6}};
        for (int[] code : codes) {
            SdkConfig.documentType = code[0];
            VnptFrontActivity.parseDocumentInfo(front);
            assertEquals(code[1], front.documentCode);
        }

        SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
        VnptOcrActivity ocr = Fixtures.start(VnptOcrActivity.class);
        // An identity card needs a rear, so rear liveness starts false. Choosing the one-sided
        // driving licence sets it true.
        assertFalse(ocr.isRearLivenessOk);
        ocr.onDocumentTypeSelected(SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue());
        assertTrue(ocr.isRearLivenessOk);
    }

    @Test
    public void onlyListedNonBlankPlacesGetAPostCode() throws Exception {
        EkycStubServer server = Fixtures.startServer();
        try {
            VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
            activity.issuePlace = "Hà Nội";
            activity.recentLocation = "Ninh Kiều, Cần Thơ";
            activity.birthPlace = "Đà Nẵng";
            // The list holds recent location, a blank entry and origin location. Issue place and
            // birth place are not listed, and origin location has no value here, so only recent
            // location is looked up.
            SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue());
            SdkConfig.postCodeTypes.add(" ");
            SdkConfig.postCodeTypes.add(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue());
            VnptOcrActivity.mapPostCodes(activity);
            assertTrue(activity.recentLocationResult.contains("\"92\""));
            assertEquals("", activity.issuePlaceResult);
            assertEquals("", activity.originLocationResult);
            assertEquals("", activity.birthPlaceResult);
            // One request in total: the blank entry and the empty origin location send nothing.
            assertEquals(1, server.requests.size());

            // A null list is handled as no types, so no further request is sent.
            SdkConfig.postCodeTypes = null;
            VnptOcrActivity.mapPostCodes(activity);
            assertEquals(1, server.requests.size());
        } finally {
            // Put back as an empty list, since this static field is shared with later tests.
            SdkConfig.postCodeTypes = new java.util.ArrayList<>();
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyWarningListOrAnErrorPageStillEndsTheCardParse() throws Exception {
        VnptOcrActivity ocr = Fixtures.start(VnptOcrActivity.class);
        ocr.networkProblem = true;
        // An OK answer whose warning_msg is an empty array still yields the issue place and sets
        // isReadyshowResult.
        ocr.infoResult = "{\"message\":\"IDG-00000000\",\"object\":{\"issue_place\":\"Ha Noi\",\"warning_msg\":[]}}";
        VnptOcrActivity.parseDocumentInfo(ocr);
        assertEquals("Ha Noi", ocr.issuePlace);
        assertTrue(ocr.isReadyshowResult);
        ocr.isReadyshowResult = false;
        // An HTML error page instead of JSON must also end the parse with the flag set.
        ocr.infoResult = "<html>502 Bad Gateway</html>";
        VnptOcrActivity.parseDocumentInfo(ocr);
        assertTrue(ocr.isReadyshowResult);

        EkycStubServer server = Fixtures.startServer();
        try {
            VnptFrontActivity front = Fixtures.start(VnptFrontActivity.class);
            // The front activity's parse reads the answer for the front uploaded here, so this
            // part runs against a server.
            app.idcard.api.IdgApiClient.uploadFrontImage(Fixtures.card(
                    "{\"document\":\"identity_card\",\"recent_location\":\"Quan 1, Ho Chi Minh\",\"warning_msg\":[]}", true));
            VnptFrontActivity.parseDocumentInfo(front);
            assertEquals("Quan 1, Ho Chi Minh", front.recentLocation);
        } finally {
            server.stop();
        }
    }

    @Test
    public void faceComparisonNeedsBothSidesLive() {
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        // FrontPendingFinish wrapping FrontResultDelivery shows compareLayout only while both
        // sides are live. Turning rear liveness off hides it again.
        activity.isFrontLivenessOk = activity.isRearLivenessOk = true;
        new FrontPendingFinish(new FrontResultDelivery(activity)).run();
        assertEquals(View.VISIBLE, activity.presenter.compareLayout.getVisibility());
        activity.isRearLivenessOk = false;
        new FrontPendingFinish(new FrontResultDelivery(activity)).run();
        assertEquals(View.GONE, activity.presenter.compareLayout.getVisibility());
    }

    @Test
    public void aCardIsLiveOnlyOnASuccessfulSuccessAnswer() {
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        activity.networkProblem = true;
        // Only the last answer counts as live. A failure liveness, a message other than
        // IDG-00000000, and an empty answer all leave isFrontLivenessOk false.
        String[][] answers = {
                {"{\"message\":\"IDG-00000000\",\"object\":{\"liveness\":\"failure\"}}", "false"},
                {"{\"message\":\"IDG-00010001\",\"object\":{\"liveness\":\"success\"}}", "false"},
                {"", "false"},
                {"{\"message\":\"IDG-00000000\",\"object\":{\"liveness\":\"success\"}}", "true"}};
        for (String[] answer : answers) {
            activity.frontLivenessResult = answer[0];
            VnptOcrActivity.checkFrontLiveness(activity);
            assertEquals(answer[0], Boolean.parseBoolean(answer[1]), activity.isFrontLivenessOk);
        }
    }
}
