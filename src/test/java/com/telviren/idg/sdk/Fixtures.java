package com.telviren.idg.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.idg.ui.ApiEndpoints;
import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * The stand-in server pointed at as a host app would, the settings put back to their defaults,
 * and the pictures a camera would take: cards with their fields in a QR code, faces.
 */
public final class Fixtures {
    public static final int SKIN = Color.rgb(224, 172, 105);
    public static final String FRONT_ID = "{\"document\":\"identity_card\",\"id\":\"001099012345\",\"name\":\"NGUYEN VAN A\","
            + "\"birth_day\":\"01/01/1990\",\"gender\":\"Nam\",\"nationality\":\"Viet Nam\",\"origin_location\":\"Ha Nam\","
            + "\"recent_location\":\"Quan 1, Ho Chi Minh\",\"type_id\":2,\"id_probs\":\"[0.99, 0.98]\",\"name_prob\":0.99,"
            + "\"birth_day_prob\":0.99,\"origin_location_prob\":0.98,\"recent_location_prob\":0.97,\"expire_warning\":\"no\","
            + "\"tampering\":{\"is_legal\":\"yes\",\"warning\":[]}}";
    public static final String REAR_ID = "{\"document\":\"identity_card\",\"issue_place\":\"Cuc Canh sat, Ha Noi\",\"issue_date\":\"01/01/2020\"}";

    private Fixtures() {
    }

    /**
     * Runs the main looper, its clock 10 ms on each round (animations and delayed posts move, no
     * faster than real time, so the worker threads keep up), until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A tap, a second after the last one (quicker taps count as double clicks). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity with its permissions granted. */
    public static <T extends Activity> T start(Class<T> type) {
        return controller(type).get();
    }

    public static <T extends Activity> ActivityController<T> controller(Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(type).setup();
    }

    /**
     * Leaves the screen while its worker waits on the server (slowed down before): that must not
     * hold the UI thread. Then lets the worker's tasks end.
     */
    public static void leaveWhileWaiting(ActivityController<?> controller, Thread worker, EkycStubServer server) throws Exception {
        long start = System.nanoTime();
        controller.pause().stop().destroy();
        assertTrue("onDestroy waited for the network", System.nanoTime() - start < 2_000_000_000L);
        server.delayMillis = 0;
        worker.join();
    }

    /** Starts the stand-in and points every endpoint at it. */
    public static EkycStubServer startServer() throws IOException {
        EkycStubServer server = EkycStubServer.start();
        ApiEndpoints.postCodeUrl = server.url("/ai/v1/postcode/matching");
        ApiEndpoints.frontUrl = server.url("/ai/v1/ocr/id/front");
        ApiEndpoints.idCardUrl = server.url("/ai/v1/ocr/id");
        ApiEndpoints.compareUrl = server.url("/ai/v1/face/compare");
        ApiEndpoints.livenessUrl = server.url("/ai/v1/face/liveness");
        ApiEndpoints.verifyUrl = server.url("/face-service/face/verify");
        ApiEndpoints.addFaceUrl = server.url("/face-service/face/add");
        ApiEndpoints.maskUrl = server.url("/ai/v1/face/mask");
        ApiEndpoints.cardLivenessUrl = server.url("/ai/v1/card/liveness");
        ApiEndpoints.addFileUrl = server.url("/file-service/v1/addFile");
        SdkConfig.isSdkInitialized = true;
        return server;
    }

    /** The settings the tests change, back at their defaults. */
    public static void resetConfig() {
        SdkConfig.showTutorial = false;
        SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
        SdkConfig.versionType = SDKEnum.VersionSDKEnum.STANDARD.getValue();
        SdkConfig.multiFaceAuthMode = SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue();
        SdkConfig.language = SDKEnum.LanguageEnum.VIETNAMESE.getValue();
        SdkConfig.enableFaceCheck = true;
        SdkConfig.enableSpoofCheck = true;
        SdkConfig.enableHelp = true;
        SdkConfig.enableVideoGuide = true;
        SdkConfig.isNfcEnabled = false;
        SdkConfig.debugMode = false;
        SdkConfig.enableSound = true;
        SdkConfig.isLivenessPassed = false;
        SdkConfig.enableAutoCrop = true;
        SdkConfig.isFaceVerified = false;
        SdkConfig.isCardScanned = false;
        SdkConfig.isRecording = false;
        SdkConfig.postCodeTypes.clear();
        SdkConfig.errorCode = 0;
        SdkConfig.isSdkInitialized = false;
    }

    /**
     * A card picture: the fields' QR code on the left and a skin-coloured photo in the middle, on a
     * light blue card (grey when colour is false, as a copy would be).
     */
    public static Bitmap card(String fields, boolean colour) throws Exception {
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(colour ? Color.rgb(200, 225, 255) : Color.rgb(215, 215, 215));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(10, 80, 250, 320, paint);
        BitMatrix code = new QRCodeWriter().encode(fields, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        paint.setColor(Color.BLACK);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    canvas.drawRect(10 + x, 80 + y, 11 + x, 81 + y, paint);
                }
            }
        }
        paint.setColor(colour ? SKIN : Color.rgb(160, 160, 160));
        canvas.drawRect(270, 60, 630, 340, paint);
        return card;
    }

    /**
     * A camera frame (320 x 470, the preview's size here) with a face in its middle on a plain
     * light background: a fine texture over the skin (a flat face reads as blurred), dark eyes, a
     * nose turnX of the eyes' distance off their middle, and a blue mask over the lower face when
     * masked.
     */
    public static Bitmap face(float turnX, boolean masked) {
        Bitmap face = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(235, 235, 235));
        Canvas canvas = new Canvas(face);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawOval(80, 125, 240, 345, paint);
        for (int y = 125; y < 345; y++) {
            for (int x = 80; x < 240; x++) {
                if ((x + y) % 2 == 0 && face.getPixel(x, y) == SKIN) {
                    face.setPixel(x, y, Color.rgb(236, 184, 117));
                }
            }
        }
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(130, 195, 8, paint);
        canvas.drawCircle(190, 195, 8, paint);
        canvas.drawCircle(160 + turnX * 60, 250, 6, paint);
        if (masked) {
            paint.setColor(Color.rgb(60, 120, 220));
            canvas.drawRect(90, 245, 230, 340, paint);
        }
        return face;
    }
}
