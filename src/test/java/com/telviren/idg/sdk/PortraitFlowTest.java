/*
 * Drives the portrait capture screens under Robolectric by setting SdkConfig flags, starting
 * VnptPortraitActivity through start(), and then swapping ShadowPreview.frame between a blank
 * picture and face pictures until the screen reacts. waitForFrames and nextFrame move the main
 * looper clock only after the live face task has read another frame (ShadowPreview.reads grows),
 * so timing follows frames rather than wall time. handOverFrame instead uses the ShadowPreview
 * gate semaphore to let through exactly one read. The static ShadowPreview fields are reset before
 * each test, and teardown opens the gate and flags the tasks until no thread runs a LiveFace
 * doInBackground, so no loop carries into the next test.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import app.ekyc.portrait.PortraitFragment;
import app.ekyc.portrait.PortraitFragment2;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idcard.api.IdgApiClient;
import app.idg.face.FaceDetector;
import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * The portrait jobs as a host app runs them: the test signals the camera ready and puts the
 * frames on the preview (the camera's part); the screens' own detection, buttons and checks do
 * the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPreview.class)
public class PortraitFlowTest {
    /**
     * A plain light grey picture with no face in it, used as the empty preview; it is static, so
     * its colour is painted again before every test.
     */
    private static final Bitmap NO_FACE = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
    private EkycStubServer server;
    private ActivityController<VnptPortraitActivity> controller;
    /**
     * Tasks a test or the teardown has collected; they stay here after a fragment replaces its
     * task field, so teardown can still flag them.
     */
    private final java.util.List<Object> tasks = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        Fixtures.resetConfig();
        server = Fixtures.startServer();
        NO_FACE.eraseColor(Color.rgb(235, 235, 235));
        // Resets the shared preview state: with gate null reads never block, and with otherFrame
        // null every read returns frame.
        ShadowPreview.frame = NO_FACE;
        ShadowPreview.otherFrame = null;
        ShadowPreview.gate = null;
        SdkConfig.isRecording = true;
    }

    /** Ends the live face loops still running and waits for their threads. */
    @After
    public void endLiveTasks() throws Exception {
        // Every test calls start(), so controller is set here.
        VnptPortraitActivity activity = controller.get();
        // Opens the gate first: a task blocked in getBitmap on the semaphore could otherwise never
        // return to see the flags set below.
        openGate();
        // Up to 1000 rounds of a 10 ms sleep, so at least about 10 seconds, re-reading the
        // fragment fields each round because a screen may start a new task meanwhile.
        for (int i = 0; i < 1000 && liveTaskRunning(); i++) {
            if (activity.portraitFragment != null) {
                activity.portraitFragment.captureStopped = true;
            }
            if (activity.portraitFragment2 != null) {
                tasks.add(activity.portraitFragment2.liveFaceTask);
                tasks.add(activity.portraitFragment2.liveFaceTwoAnglesTask);
            }
            // Each collected task of either kind gets done and captured set to true; null entries
            // and other types fail both instanceof checks and are skipped.
            for (Object task : tasks) {
                if (task instanceof PortraitFragment2.LiveFaceTask) {
                    ((PortraitFragment2.LiveFaceTask) task).done = ((PortraitFragment2.LiveFaceTask) task).captured = true;
                } else if (task instanceof PortraitFragment2.LiveFaceTwoAnglesTask) {
                    ((PortraitFragment2.LiveFaceTwoAnglesTask) task).done = ((PortraitFragment2.LiveFaceTwoAnglesTask) task).captured = true;
                }
            }
            Thread.sleep(10);
        }
        assertFalse("a live face loop still runs", liveTaskRunning());
        server.stop();
    }

    /**
     * Scans every live thread's stack for a doInBackground frame in a class whose name contains
     * LiveFace, which matches both LiveFaceTask and LiveFaceTwoAnglesTask without needing a
     * reference to the task object.
     */
    private static boolean liveTaskRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().contains("LiveFace") && frame.getMethodName().equals("doInBackground")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fixtures.waitFor, with the clock moving 10 ms only after the live face task read another
     * preview frame, as a camera's frames come in step with time (however slow the machine).
     */
    private static void waitForFrames(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 frames; each nextFrame waits at most about 5 seconds for a read, so the
        // condition is polled once per frame.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            nextFrame();
        }
        // Runs main thread work already posted, without moving the clock, so the UI update from
        // the last frame lands before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Hands the live face task one frame and lets the screen take what it made of it. */
    private static void handOverFrame() throws InterruptedException {
        // Takes the read count before releasing one permit, so the wait below can tell a new read
        // from an old one.
        int read = ShadowPreview.reads;
        ShadowPreview.gate.release();
        // Waits until the task has read the frame and is queued on the gate again; being back at
        // the gate means it finished with that frame. The cap is 2500 sleeps of 2 ms, about 5
        // seconds.
        for (int j = 0; j < 2500 && !(ShadowPreview.reads > read && ShadowPreview.gate.hasQueuedThreads()); j++) {
            Thread.sleep(2);
        }
        // Moves the clock 100 ms so the results the task posted to the main thread are applied
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void openGate() {
        Semaphore gate = ShadowPreview.gate;
        // The field is cleared before the release, so later reads skip the gate, while the 1000
        // permits wake any reader already waiting.
        ShadowPreview.gate = null;
        if (gate != null) {
            gate.release(1000);
        }
    }

    private static void nextFrame() throws InterruptedException {
        int read = ShadowPreview.reads;
        // If no read comes within about 5 seconds the clock still moves, so a stalled task cannot
        // hang the test.
        for (int j = 0; j < 2500 && ShadowPreview.reads == read; j++) {
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private VnptPortraitActivity start() {
        // Each test must begin with no live loop, or frames and flags would reach the wrong
        // screen.
        assertFalse("a live face loop runs on from an earlier test", liveTaskRunning());
        // Granted up front so the screen goes straight to the camera rather than asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fullname here is what the standard test later expects the server to have registered.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class)
                .putExtra("CUSTOMER_INFO", "{\"fullname\":\"NGUYEN VAN A\",\"card_id\":\"001099012345\"}");
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup();
        VnptPortraitActivity activity = controller.get();
        // Signals the camera ready, the host's part, since no camera runs under Robolectric.
        activity.onCameraReady();
        return activity;
    }

    private static Intent result(Activity activity) throws Exception {
        // The screen reports by finishing; the result is read only once it is finishing and must
        // be RESULT_OK.
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void standardPortraitIsGuidedTakenCheckedAndRegistered() throws Exception {
        SdkConfig.isNfcEnabled = true;
        SdkConfig.debugMode = true;
        SdkConfig.isLivenessPassed = true;
        // Uploads the front card picture and keeps the returned path as the image the portrait is
        // compared with.
        SdkConfig.imageFilePath = IdgApiClient.uploadImageFile(Fixtures.card(Fixtures.FRONT_ID, true), "front");
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment != null && activity.portraitFragment.liveFaceTask != null);
        PortraitFragment screen = activity.portraitFragment;
        // The first blank frames must leave capture disabled.
        waitForFrames(() -> !screen.btnCapture.isEnabled());

        // Face, then no face, then face again: the capture button has to follow the detection both
        // ways, not just turn on once.
        ShadowPreview.frame = Fixtures.face(0, false);
        waitForFrames(() -> screen.btnCapture.isEnabled());
        ShadowPreview.frame = NO_FACE;
        waitForFrames(() -> !screen.btnCapture.isEnabled());
        ShadowPreview.frame = Fixtures.face(0, false);
        waitForFrames(() -> screen.btnCapture.isEnabled());

        Fixtures.tap(screen.btnCapture);
        waitForFrames(() -> screen.mode == PortraitFragment.PortraitMode.PORTRAIT_STOP);
        // Kept so the wait below can see that repeat started a fresh task.
        PortraitFragment.LiveFaceTask first = screen.liveFaceTask;
        Fixtures.tap(screen.btnRepeat);
        // Repeat switches the mode back at once, before any frame is read.
        assertEquals(PortraitFragment.PortraitMode.PORTRAIT, screen.mode);
        Fixtures.waitFor(() -> screen.liveFaceTask != first);
        waitForFrames(() -> screen.btnCapture.isEnabled());
        Fixtures.tap(screen.btnCapture);
        waitForFrames(() -> screen.mode == PortraitFragment.PortraitMode.PORTRAIT_STOP);
        Fixtures.tap(screen.btnNext);

        Intent result = result(activity);
        assertEquals("MATCH", new JSONObject(result.getStringExtra("COMPARE_RESULT")).getJSONObject("object").getString("msg"));
        assertEquals("success", new JSONObject(result.getStringExtra("LIVENESS_RESULT")).getJSONObject("object").getString("liveness"));
        assertEquals("no", new JSONObject(result.getStringExtra("MASKED_FACE_RESULT")).getJSONObject("object").getString("masked"));
        assertEquals(1, server.faces.size());
        assertEquals("NGUYEN VAN A", server.faces.get(0).get("fullname").getAsString());
        assertTrue(result.getStringExtra("REGISTER_RESULT").contains(EkycStubServer.OK));
        // The standard flow sends no ENCODE_RESULT; only the advanced test expects it.
        assertFalse(result.hasExtra("ENCODE_RESULT"));
        // The portrait hash returned must be the ipfs field of the one face the server registered.
        assertEquals(server.faces.get(0).get("ipfs").getAsString(), result.getStringExtra("HASH_PORTRAIT"));
        assertTrue(new File(result.getStringExtra("PORTRAIT_IMAGE")).isFile());
        assertEquals(SdkConfig.documentType.intValue(), result.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void leavingWhileTheChecksRunDoesNotWaitForThem() throws Exception {
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment != null && activity.portraitFragment.liveFaceTask != null);
        PortraitFragment screen = activity.portraitFragment;
        ShadowPreview.frame = Fixtures.face(0, false);
        waitForFrames(() -> screen.btnCapture.isEnabled());
        Fixtures.tap(screen.btnCapture);
        waitForFrames(() -> screen.mode == PortraitFragment.PortraitMode.PORTRAIT_STOP);
        // The server answers 4 seconds late, so the checks are still pending when the screen is
        // left.
        server.delayMillis = 4000;
        Fixtures.tap(screen.btnNext);
        Fixtures.leaveWhileWaiting(controller, activity.backgroundThread, server);
    }

    /** Leaving the screen ends the live face task; coming back starts another. */
    @Test
    public void pausingEndsTheLiveFaceTaskAndResumingStartsAnother() throws Exception {
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment != null && activity.portraitFragment.liveFaceTask != null);
        Object first = activity.portraitFragment.liveFaceTask;
        // Waits until the loop is actually inside doInBackground, or a pause before it starts
        // would prove nothing.
        Fixtures.waitFor(PortraitFlowTest::liveTaskRunning);
        controller.pause();
        Fixtures.waitFor(() -> !liveTaskRunning());
        controller.resume();
        Fixtures.waitFor(() -> activity.portraitFragment.liveFaceTask != first && liveTaskRunning());
    }

    @Test
    public void aFaceThatJumpsIsNotSteady() throws Exception {
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment != null && activity.portraitFragment.liveFaceTask != null);
        PortraitFragment screen = activity.portraitFragment;
        // The same face drawn 60 px further right on the grey background, so consecutive face
        // boxes overlap by less than half.
        Bitmap moved = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        moved.eraseColor(Color.rgb(235, 235, 235));
        new android.graphics.Canvas(moved).drawBitmap(Fixtures.face(0, false), 60, 0, null);
        // With no permits, each preview read blocks until handOverFrame releases one, so the test
        // decides exactly which frame each read sees.
        ShadowPreview.gate = new Semaphore(0);
        handOverFrame();
        handOverFrame();
        assertFalse(screen.btnCapture.isEnabled());
        ShadowPreview.frame = Fixtures.face(0, false);
        // One face frame after the blank ones is enough to enable capture.
        handOverFrame();
        assertTrue(screen.btnCapture.isEnabled());
        ShadowPreview.frame = moved;
        // The shifted face breaks steadiness for one frame.
        handOverFrame();
        assertFalse("a jump (overlap under half) is not steady", screen.btnCapture.isEnabled());
        // The same shifted frame read again enables capture, since the jump started a new history
        // from the moved position.
        handOverFrame();
        assertTrue("it starts a new history", screen.btnCapture.isEnabled());
    }

    @Test
    public void advancedPortraitFollowsTheThreeAnglesAfterItsGuide() throws Exception {
        SdkConfig.versionType = SDKEnum.VersionSDKEnum.ADVANCED.getValue();
        SdkConfig.isFaceVerified = true;
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment2 != null && activity.portraitFragment2.liveFaceTask != null);
        PortraitFragment2 screen = activity.portraitFragment2;
        // Frames stay locked while the guide video dialog shows; closing it unlocks them.
        assertTrue("locked while the guide video shows", screen.frameLocked);
        Fixtures.tap(DialogUtils.currentDialog.findViewById(R.id.btnClose));
        assertFalse(screen.frameLocked);

        PortraitFragment2.LiveFaceTask task = screen.liveFaceTask;
        // a step whose animation outran the frames (Robolectric's animation clock can jump) starts
        // the turns over; a few tries
        for (int attempt = 0; attempt < 5 && screen.state != PortraitFragment2.ViewState.PORTRAIT_STOP; attempt++) {
            ShadowPreview.frame = Fixtures.face(0.5f, false);
            waitForFrames(() -> task.currentTurn == FaceDetector.FaceAction.TURN_LEFT);
            assertEquals(34, screen.progressBar.getProgress());
            ShadowPreview.frame = Fixtures.face(-0.5f, false);
            waitForFrames(() -> task.currentTurn == FaceDetector.FaceAction.STRAIGHT);
            ShadowPreview.frame = Fixtures.face(0, false);
            waitForFrames(() -> screen.state == PortraitFragment2.ViewState.PORTRAIT_STOP
                    || task.currentTurn == FaceDetector.FaceAction.TURN_RIGHT);
        }
        assertEquals(PortraitFragment2.ViewState.PORTRAIT_STOP, screen.state);
        assertTrue(screen.progressBar.getProgress() >= 85);
        // Waits for the task to finish before tapping next.
        Fixtures.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);

        Fixtures.tap(screen.nextLayout);
        Intent result = result(activity);
        assertEquals("success", new JSONObject(result.getStringExtra("LIVENESS_RESULT")).getJSONObject("object").getString("liveness"));
        // The advanced flow sends no comparison result, but ENCODE_RESULT below must match the
        // face just registered.
        assertFalse(result.hasExtra("COMPARE_RESULT"));
        assertTrue(result.getStringExtra("REGISTER_RESULT").contains(EkycStubServer.OK));
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_PORTRAIT")));
        assertEquals("the face just added", "MATCH",
                new JSONObject(result.getStringExtra("ENCODE_RESULT")).getJSONObject("object").getString("msg"));
    }

    @Test
    public void twoAnglesStartOverWhenTheFaceLeaves() throws Exception {
        SdkConfig.versionType = SDKEnum.VersionSDKEnum.ADVANCED.getValue();
        // Two angles with the guide video off, so no dialog has to be closed first.
        SdkConfig.multiFaceAuthMode = SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue();
        SdkConfig.enableVideoGuide = false;
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment2 != null && activity.portraitFragment2.liveFaceTwoAnglesTask != null);
        PortraitFragment2 screen = activity.portraitFragment2;
        PortraitFragment2.LiveFaceTwoAnglesTask task = screen.liveFaceTwoAnglesTask;
        // The first of the two steps gives progress 50.
        ShadowPreview.frame = Fixtures.face(0.5f, false);
        waitForFrames(() -> task.currentTurn == FaceDetector.FaceAction.STRAIGHT);
        assertEquals(50, screen.progressBar.getProgress());
        // Losing the face resets the turn to TURN_RIGHT and the progress to 0.
        ShadowPreview.frame = NO_FACE;
        waitForFrames(() -> task.currentTurn == FaceDetector.FaceAction.TURN_RIGHT && screen.progressBar.getProgress() == 0);

        // After the reset the first step behaves as before: STRAIGHT and 50.
        ShadowPreview.frame = Fixtures.face(0.5f, false);
        waitForFrames(() -> task.currentTurn == FaceDetector.FaceAction.STRAIGHT);
        assertEquals(50, screen.progressBar.getProgress());
    }

    @Test
    public void supportAndSwitchButtons() throws Exception {
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment != null && activity.portraitFragment.liveFaceTask != null);
        PortraitFragment basic = activity.portraitFragment;
        Fixtures.tap(basic.tvShowDialogSupport);
        ImageView guide = ShadowDialog.getLatestDialog().findViewById(R.id.bgHelp);
        // The support dialog of the standard screen shows the standard face guide.
        assertEquals(R.drawable.guide_face_standard, shadowOf(guide.getDrawable()).getCreatedFromResId());

        PortraitFragment.LiveFaceTask first = basic.liveFaceTask;
        // A marker value: reading 75 after the switch shows the preview was stopped and its crop
        // rect set again.
        BaseOcrActivity.previewCropRect[2] = 7;
        Fixtures.tap(basic.btnSwitchCamera);
        assertEquals("onStopPreview stopped the preview", 75, BaseOcrActivity.previewCropRect[2]);
        waitForFrames(() -> basic.liveFaceTask != first);

        Fixtures.tap(basic.btnForceExit);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the exit confirmation keeps the activity running.
        Fixtures.tap(confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void advancedSupportTextAndLeavingReshowTheVideo() throws Exception {
        SdkConfig.versionType = SDKEnum.VersionSDKEnum.ADVANCED.getValue();
        VnptPortraitActivity activity = start();
        Fixtures.waitFor(() -> activity.portraitFragment2 != null && activity.portraitFragment2.liveFaceTask != null);
        PortraitFragment2 screen = activity.portraitFragment2;
        Fixtures.tap(DialogUtils.currentDialog.findViewById(R.id.btnClose));
        // Collected so teardown can still flag it after switching the camera replaces the field.
        tasks.add(screen.liveFaceTask);

        // The support text locks the frames and shows the guide dialog again.
        Fixtures.tap(screen.supportDialogText);
        assertTrue(screen.frameLocked);
        assertTrue(DialogUtils.currentDialog.isShowing());

        android.app.AlertDialog shown = DialogUtils.currentDialog;
        // Stopping the activity dismisses the dialog and ends the live loop; starting again shows
        // a new dialog instance.
        controller.pause().stop();
        assertFalse(shown.isShowing());
        Fixtures.waitFor(() -> !liveTaskRunning());
        controller.start().resume();
        assertNotSame(shown, DialogUtils.currentDialog);
        assertTrue(DialogUtils.currentDialog.isShowing());
        Fixtures.tap(DialogUtils.currentDialog.findViewById(R.id.btnClose));
        assertFalse(screen.frameLocked);

        BaseOcrActivity.previewCropRect[2] = 7;
        Fixtures.tap(screen.switchCameraButton);
        assertEquals("onStopPreview stopped the preview", 75, BaseOcrActivity.previewCropRect[2]);
        Object before = screen.liveFaceTask;
        tasks.add(before);
        Fixtures.waitFor(() -> screen.liveFaceTask != before);

        // Switching the camera and destroying at once, then running 2 seconds of main thread work,
        // must leave the field on the last task: nothing starts a task after the screen is gone.
        PortraitFragment2.LiveFaceTask last = screen.liveFaceTask;
        Fixtures.tap(screen.switchCameraButton);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame("no task started after leaving", last, screen.liveFaceTask);
    }
}
