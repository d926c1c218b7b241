/*
 * Calls IdgApiClient's static methods against a local EkycStubServer that each test starts and
 * stops. The client keeps hashes and the session in static fields, so every test begins by
 * resetting SdkConfig and the client state. Most answers go through the object helper, which
 * asserts the OK message before returning the payload. The tests cover upload hashing, two-sided
 * OCR, card and face liveness, masks, face comparison and verification, post codes, headers,
 * endpoint choice, error texts and the client session.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import app.common.image.ImageFileUtils;
import app.idcard.api.IdgApiClient;
import app.idcard.api.ServiceUtils;
import app.idg.ui.ApiEndpoints;
import app.idg.ui.SdkConfig;
import com.telviren.idg.sdk.model.CustomerInformation;
import ekyc.stub.EkycStubServer;

/**
 * IdgApiClient as the screens call it, against the stand-in eKYC server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiClientTest {
    /**
     * A new server for each test. Its requests and headers lists record what the client sent.
     */
    private EkycStubServer server;

    @Before
    public void startServer() throws IOException {
        // SdkConfig is static and outlives a single test in the same JVM, so it is reset before
        // each one.
        Fixtures.resetConfig();
        // Uploads are saved under ImageFileUtils.folder. The Robolectric app's files directory
        // lets getFilePath find the saved portrait in the hash test.
        ImageFileUtils.folder = RuntimeEnvironment.getApplication().getFilesDir();
        server = Fixtures.startServer();
        IdgApiClient.resetState();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the answer's object member. The raw answer is the assertion message, so a failure
     * prints the whole body.
     */
    private static JSONObject object(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        assertEquals(answer, EkycStubServer.OK, json.getString("message"));
        return json.getJSONObject("object");
    }

    @Test
    public void uploadAnswersTheHashOfTheSavedPicture() throws Exception {
        // The returned hash must equal the SHA-256 of the bytes saved under the portrait name,
        // written as two lowercase hex digits per byte. For example, byte 0x0a becomes 0a.
        String hash = IdgApiClient.uploadImageFile(Fixtures.face(0, false), "portrait");
        byte[] saved = Files.readAllBytes(Paths.get(ImageFileUtils.getFilePath("portrait")));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(saved)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), hash);
        // A null picture gives an empty string instead of a hash.
        assertEquals("", IdgApiClient.uploadImageFile(null, "portrait"));
    }

    @Test
    public void ocrReadsBothSidesAndRejectsARearOfAnotherType() throws Exception {
        // uploadFrontImage stores the front hash itself. The rear hash is put into the static
        // backImage field by hand before extractIdInfo reads both.
        IdgApiClient.uploadFrontImage(Fixtures.card(Fixtures.FRONT_ID, true));
        IdgApiClient.backImage = IdgApiClient.uploadImageFile(Fixtures.card(Fixtures.REAR_ID, true), "rear");
        JSONObject card = object(IdgApiClient.extractIdInfo());
        assertEquals("001099012345", card.getString("id"));
        assertEquals("Cuc Canh sat, Ha Noi", card.getString("issue_place"));
        assertEquals("yes", card.getJSONObject("tampering").getString("is_legal"));

        // A rear whose fixture declares another document makes the answer IDG-00010003, with the
        // mismatch text as its first error.
        IdgApiClient.backImage = IdgApiClient.uploadImageFile(Fixtures.card("{\"document\":\"military_card\"}", true), "rear");
        JSONObject mismatch = new JSONObject(IdgApiClient.extractIdInfo());
        assertEquals("IDG-00010003", mismatch.getString("message"));
        assertEquals("Dau vao mat truoc va sau khong cung loai", mismatch.getJSONArray("errors").getString(0));

        // Setting the military card type and using the same picture for both sides makes the pair
        // agree, so the call succeeds.
        app.idg.ui.SdkConfig.documentType = com.telviren.idg.sdk.utils.SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();
        IdgApiClient.frontImage = IdgApiClient.backImage;
        assertEquals("military_card", object(IdgApiClient.extractIdInfo()).getString("document"));

        // the front alone, asked for as a passport (type 5), is of the wrong type
        IdgApiClient.uploadFrontImage(Fixtures.card(Fixtures.FRONT_ID, true));
        // -1 is the identity card code, as DocumentRulesTest pins it. For that code the front
        // alone yields the name.
        assertEquals("NGUYEN VAN A", object(IdgApiClient.extractFrontInfo(-1)).getString("name"));
        assertNotEquals(EkycStubServer.OK, new JSONObject(IdgApiClient.extractFrontInfo(5)).getString("message"));
    }

    @Test
    public void cardLivenessTellsAColourCardFromAGreyCopy() throws Exception {
        // The same fields drawn once in colour and once in grey. The liveness answer tells them
        // apart.
        String colour = IdgApiClient.uploadImageFile(Fixtures.card(Fixtures.FRONT_ID, true), "front");
        String grey = IdgApiClient.uploadImageFile(Fixtures.card(Fixtures.FRONT_ID, false), "front");
        assertEquals("success", object(IdgApiClient.checkCardLiveness(colour)).getString("liveness"));
        JSONObject copy = object(IdgApiClient.checkCardLiveness(grey));
        assertEquals("failure", copy.getString("liveness"));
        // A grey copy also sets fake_liveness to true.
        assertTrue(copy.getBoolean("fake_liveness"));
    }

    @Test
    public void faceChecksCompareLivenessAndMask() throws Exception {
        IdgApiClient.uploadFrontImage(Fixtures.card(Fixtures.FRONT_ID, true));
        // compareFaces uses the stored front hash and faceImage, so both are set first.
        IdgApiClient.faceImage = IdgApiClient.uploadImageFile(Fixtures.face(0, false), "portrait");
        JSONObject compare = new JSONObject(IdgApiClient.compareFaces());
        assertEquals("MATCH", compare.getJSONObject("object").getString("msg"));
        // server_version sits at the top level of the answer, beside object rather than inside it.
        assertEquals(EkycStubServer.SERVER_VERSION, compare.getString("server_version"));

        JSONObject liveness = object(IdgApiClient.checkFaceLiveness());
        assertEquals("success", liveness.getString("liveness"));
        assertEquals("yes", liveness.getString("is_eye_open"));
        assertEquals("no", liveness.getString("blur_face"));
        assertEquals("no", object(IdgApiClient.checkMaskedFace(IdgApiClient.faceImage)).getString("masked"));

        String masked = IdgApiClient.uploadImageFile(Fixtures.face(0, true), "portrait");
        assertEquals("yes", object(IdgApiClient.checkMaskedFace(masked)).getString("masked"));
        // The face compared with a grey card picture gives NOMATCH.
        assertEquals("NOMATCH", object(IdgApiClient.compareFaceWith(
                IdgApiClient.uploadImageFile(Fixtures.card(Fixtures.FRONT_ID, false), "front"))).getString("msg"));

        // A 100x100 bitmap filled with one colour has no detail, and the server reports it as
        // blurred and not live.
        android.graphics.Bitmap flat = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        flat.eraseColor(Fixtures.SKIN);
        IdgApiClient.faceImage = IdgApiClient.uploadImageFile(flat, "portrait");
        JSONObject blurred = object(IdgApiClient.checkFaceLiveness());
        assertEquals("yes", blurred.getString("blur_face"));
        assertEquals("failure", blurred.getString("liveness"));
    }

    @Test
    public void postCodeFindsTheProvinceWithoutAccentsOrCase() throws Exception {
        JSONObject hcm = object(IdgApiClient.matchPostCode("Phường Bến Nghé, Quận 1, TP. Hồ Chí Minh"));
        assertEquals("79", hcm.getString("code"));
        assertEquals("35", object(IdgApiClient.matchPostCode("xa thanh ha, HA NAM")).getString("code"));
        assertNotEquals(EkycStubServer.OK, new JSONObject(IdgApiClient.matchPostCode("Paris")).getString("message"));
    }

    @Test
    public void addedFaceIsVerified() throws Exception {
        IdgApiClient.faceImage = IdgApiClient.uploadImageFile(Fixtures.face(0, false), "portrait");
        // Before addFace, verifying this face finds no match. Afterwards it matches, so the server
        // keeps added faces for the rest of its run.
        assertEquals("NOMATCH", object(IdgApiClient.verifyFace()).getString("msg"));
        CustomerInformation customer = new CustomerInformation();
        // The face hash is carried in the customer's ipfs field.
        customer.setIpfs(IdgApiClient.faceImage);
        object(IdgApiClient.addFace(customer));
        assertEquals("MATCH", object(IdgApiClient.verifyFace()).getString("msg"));
    }

    @Test
    public void eachCredentialGoesInItsOwnHeader() throws Exception {
        // All four credentials are set together. The finally block clears them even if a call
        // throws, because SdkConfig is static.
        SdkConfig.authorization = "Bearer auth";
        SdkConfig.tokenId = "token-id";
        SdkConfig.tokenKey = "token-key";
        SdkConfig.deviceId = "device";
        try {
            IdgApiClient.uploadImageFile(Fixtures.face(0, false), "portrait");
            IdgApiClient.matchPostCode("Ha Noi");
        } finally {
            SdkConfig.authorization = SdkConfig.tokenId = SdkConfig.tokenKey = SdkConfig.deviceId = "";
        }
        // Two calls give two recorded header sets. Each set must carry every credential under its
        // own name, with the device id under mac-address.
        assertEquals(2, server.headers.size());
        for (com.sun.net.httpserver.Headers headers : server.headers) {
            assertEquals("Bearer auth", headers.getFirst("Authorization"));
            assertEquals("token-id", headers.getFirst("Token-id"));
            assertEquals("token-key", headers.getFirst("Token-key"));
            assertEquals("device", headers.getFirst("mac-address"));
        }
    }

    @Test
    public void configuredUrlIsUsedOnlyWhenInitializedAndSet() throws Exception {
        // With the settings Fixtures leaves, this first call reaches the test server, giving one
        // request.
        IdgApiClient.matchPostCode("Ha Noi");
        assertEquals(1, server.requests.size());
        SdkConfig.isSdkInitialized = false;
        assertBuiltInHostAsked();
        SdkConfig.isSdkInitialized = true;
        ApiEndpoints.postCodeUrl = "";
        assertBuiltInHostAsked();
        // Still one request, so neither of the two later calls reached the test server.
        assertEquals(1, server.requests.size());
    }

    /** The built-in host resolves to this machine (see the test hosts file), where nothing answers. */
    private static void assertBuiltInHostAsked() throws Exception {
        // Passes only on a ConnectException. Any other IOException, or any answer, fails the test.
        try {
            IdgApiClient.matchPostCode("Ha Noi");
            fail("the built-in host answered");
        } catch (IOException expected) {
            assertTrue(expected.toString(), expected instanceof java.net.ConnectException);
        }
    }

    @Test
    public void errorMessagesAndSession() {
        Context context = RuntimeEnvironment.getApplication();
        String cannotConnect = context.getString(R.string.cannot_connect_server);
        // IDG-00010004 maps to the connection-failure text, and an unknown code falls back to
        // other_errors. The compare variant treats IDG-00000500 as a connection failure and
        // unknown codes as other_errors_compare.
        assertEquals(cannotConnect, IdgApiClient.getErrorMessage(context, "IDG-00010004"));
        assertEquals(context.getString(R.string.other_errors), IdgApiClient.getErrorMessage(context, "IDG-00000500"));
        assertEquals(cannotConnect, IdgApiClient.getCompareErrorMessage(context, "IDG-00000500"));
        assertEquals(context.getString(R.string.other_errors_compare), IdgApiClient.getCompareErrorMessage(context, "IDG-1"));

        // The session is built once and then cached, so a second call returns the same string.
        // resetState empties clientSession, and the next build makes a new non-empty one.
        String session = IdgApiClient.buildClientSession();
        assertTrue(session, session.startsWith("ANDROID_"));
        assertEquals(session, IdgApiClient.buildClientSession());
        IdgApiClient.resetState();
        assertEquals("", IdgApiClient.clientSession);
        assertFalse(IdgApiClient.buildClientSession().isEmpty());
    }

    @Test
    public void serviceUtilsSendsNothingWithoutAPicture() {
        // With a null picture, uploadImageForHash returns an empty string and the server records
        // no request.
        assertEquals("", ServiceUtils.uploadImageForHash(RuntimeEnvironment.getApplication(), null, "", "", ""));
        assertTrue(server.requests.isEmpty());
    }
}
