/*
 * Tests the screens around the capture flows through Robolectric shadows: the document type
 * chooser and its guide dialog per type and language, and the confirm dialog on exit and back. It
 * also covers the permission rationale and settings fallback, the dialog helpers' text, and how
 * networkProblem becomes the NETWORK_PROBLEM result extra. Each dialog is taken from
 * ShadowDialog.getLatestDialog and its buttons are tapped through Fixtures.tap.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.idg.ui.DialogUtils;
import app.idg.ui.HtmlMessageTask;
import app.idg.ui.SdkConfig;
import ekyc.stub.EkycStubServer;

/**
 * What surrounds the capture flows: the type chooser and guides, leaving, permissions, dialogs,
 * network problems, and the rules the flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    @Before
    public void reset() {
        Fixtures.resetConfig();
    }

    /**
     * Returns the resource id the guide's bgHelp image was created from, for comparison with the
     * expected drawable.
     */
    private static int shownGuide(Dialog dialog) {
        ImageView image = dialog.findViewById(R.id.bgHelp);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chooserOpensTheChosenTypeWithItsGuide() {
        SdkConfig.showTutorial = true;
        VnptOcrActivity ocr = Fixtures.start(VnptOcrActivity.class);
        CaptureFragment chooser = ocr.captureFragment;
        // The passport button sets SdkConfig.documentType and puts a front capture screen in
        // uiContainer. With showTutorial on, it also opens the passport guide.
        Fixtures.tap(chooser.getView().findViewById(R.id.btnPassport));
        assertEquals(SDKEnum.DocumentTypeEnum.PASSPORT.getValue(), (int) SdkConfig.documentType);
        assertTrue(ocr.getSupportFragmentManager().findFragmentById(R.id.uiContainer) instanceof FrontCaptureFragment);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.guide_hochieu, shownGuide(guide));
        // This isDoubleClick call makes the direct performClick right after it count as a double
        // tap, so the guide stays open. Fixtures.tap then closes it.
        ocr.isDoubleClick();
        guide.findViewById(R.id.btnClose).performClick();
        assertTrue("a double tap is ignored", guide.isShowing());
        Fixtures.tap(guide.findViewById(R.id.btnClose));
        assertFalse(guide.isShowing());

        // With the English language set, the military card guide uses its English drawable.
        SdkConfig.language = SDKEnum.LanguageEnum.ENGLISH.getValue();
        VnptFrontActivity front = Fixtures.start(VnptFrontActivity.class);
        Fixtures.tap(front.captureFragment.getView().findViewById(R.id.btnMilitaryCard));
        assertEquals(SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue(), (int) SdkConfig.documentType);
        guide = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.guide_military_en, shownGuide(guide));
        Fixtures.tap(guide.findViewById(R.id.btnClose));
        assertFalse(guide.isShowing());
    }

    @Test
    public void exitAndBackAskBeforeLeaving() {
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        // The negative button of the confirm dialog keeps the activity open. Back opens the dialog
        // again, and its positive button finishes the activity with result code 0.
        Fixtures.tap(activity.frontFragment.forceExitButton);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Fixtures.tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Fixtures.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void deniedPermissionsAskAgainOrLeadToSettings() {
        // Setup makes the activity ask for its permissions with request code 20190.
        VnptFrontActivity activity = Robolectric.buildActivity(VnptFrontActivity.class).setup().get();
        assertEquals(20190, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = activity.permissions;
        int[] denied = {-1, -1};
        // With a rationale allowed for both permissions, a denial shows the rationale dialog. Its
        // positive button requests the same permission array again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(20190, asked, denied);
        android.app.AlertDialog rationale = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_permission),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        Fixtures.tap(rationale.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Without a rationale, a denial offers the settings instead. Its positive button opens
        // this app's details page and finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(20190, asked, denied);
        android.app.AlertDialog settings = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Fixtures.tap(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogHelpersShowTheirText() {
        VnptOcrActivity activity = Fixtures.start(VnptOcrActivity.class);
        // A one-element array, so the anonymous callback can record the confirm.
        final boolean[] confirmed = {false};
        DialogUtils.showConfirmDialog(activity, "Tiêu đề", "Nội dung", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nội dung", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        Fixtures.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(confirmed[0]);

        // Both helpers render their text as HTML, so the tags are dropped and only the words
        // remain.
        new HtmlMessageTask(activity, "<b>Phiên</b> đã hết hạn").run();
        TextView html = ShadowDialog.getLatestDialog().findViewById(R.id.text_message);
        assertEquals("Phiên đã hết hạn", html.getText().toString());

        activity.frontFragment.showErrorDialog("Lỗi <i>kết nối</i>");
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.text_message);
        assertEquals("Lỗi kết nối", error.getText().toString());
    }

    @Test
    public void networkProblemIsReportedAsTheCodeSetsIt() throws Exception {
        EkycStubServer server = Fixtures.startServer();
        VnptFrontActivity activity = Fixtures.start(VnptFrontActivity.class);
        // a worker interrupted mid-call gets an InterruptedIOException from the client
        Thread.currentThread().interrupt();
        // checkLiveness runs on the test thread with the interrupt flag set. Thread.interrupted
        // clears the flag afterwards so later code on this thread is not affected.
        VnptFrontActivity.checkLiveness(activity);
        Thread.interrupted();
        server.stop();
        assertTrue(activity.networkProblem);
        // finishWithResult reports a set flag as timeout and clears networkProblem.
        activity.finishWithResult();
        assertEquals("timeout", shadowOf(activity).getResultIntent().getStringExtra("NETWORK_PROBLEM"));
        assertFalse(activity.networkProblem);

        VnptOcrActivity offline = Fixtures.start(VnptOcrActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same flag is reported as no_connected instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        offline.networkProblem = true;
        offline.finishWithResult();
        assertEquals("no_connected", shadowOf(offline).getResultIntent().getStringExtra("NETWORK_PROBLEM"));
    }
}
