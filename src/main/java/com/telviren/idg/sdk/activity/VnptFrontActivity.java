/*
 * Drives front-side document capture. It requests camera and storage permissions and hosts the
 * camera and UI fragments. When the front images are confirmed, it runs an upload, an optional
 * card liveness check, field extraction and post-code lookup, in that order, on one background
 * thread. The instance fields are the pipeline's shared state: each step reads what the previous
 * one stored and writes results for finishWithResult. A sticky networkProblem flag, raised by any
 * InterruptedIOException (which includes socket timeouts), makes later steps skip their network
 * calls and is reported back. The pipeline ends on the UI thread, where the results go into the
 * result Intent and the activity finishes.
 */
package com.telviren.idg.sdk.activity;

import app.common.image.ImageFileUtils;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import ekyc.core.sdk.impl.activity.PermissionRationaleListener;
import ekyc.core.sdk.impl.activity.ProcessingStateRunnable;
import ekyc.core.sdk.impl.activity.UiUpdateRunnable;
import app.ekyc.portrait.CameraFragment;
import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.BaseFragment;
import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.idcard.api.IdgApiClient;
import app.idg.ui.AppUtils;
import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.DriverLicense;
import com.telviren.idg.sdk.model.IdentityCard;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.Passport;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VnptFrontActivity extends BaseOcrActivity implements
        FrontCaptureFragment.FrontCaptureCallback,
        CaptureFragment.CaptureFragmentListener {

    /**
     * Indexes 0 and 1 are checked separately in initViews, and the whole array is sent as one
     * request with code 20190, which onRequestPermissionsResult matches.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public ProgressDialog progressDialog;
    public FragmentManager fragmentManager;
    /**
     * The thread and its handler are created at the end of initViews and cleared in onDestroy, so
     * onFrontImagesConfirmed may only run between the two.
     */
    public HandlerThread backgroundThread;
    public android.os.Handler backgroundHandler;
    public FragmentTransaction fragmentTransaction;
    /**
     * resultInfo holds the raw extraction response, or the document_illegal text on a type
     * mismatch. hashFront comes from the image upload and feeds the liveness call, and
     * livenessResult keeps that call's raw response. Each starts empty, which is what the caller
     * receives for a step that did not run.
     */
    public String resultInfo = "", hashFront = "", livenessResult = "";
    /**
     * Set only when the spoof check is disabled.
     */
    public boolean ready;
    /**
     * An immutable copy of the confirmed image, which is what gets uploaded. finishWithResult
     * reports the preview path only when this bitmap is valid.
     */
    public Bitmap previewBitmap;
    /**
     * Raw place strings from extraction. Each stays empty unless the current document type's
     * branch sets it.
     */
    public String issuePlace = "", originLocation = "", recentLocation = "", birthPlace = "";
    /**
     * Post-code matches for the fields above. translateLocations fills them only for types listed
     * in SdkConfig.postCodeTypes, and they stay empty otherwise.
     */
    public String issuePlaceResult = "", originLocationResult = "", recentLocationResult = "", birthPlaceResult = "";
    /**
     * Sticky across pipeline steps: set on InterruptedIOException, checked before each later
     * network call, and cleared only when finishWithResult reports it as a timeout.
     */
    public boolean networkProblem = false;
    /**
     * The code passed to the extraction call; -1 is both the default and the value kept for
     * identity cards.
     */
    public int documentCode = -1;

    /**
     * Second pipeline step, run on the background thread after the upload and using the hash it
     * stored; if the upload failed, hashFront is still empty here.
     */
    public static void checkLiveness(VnptFrontActivity activity) {
        try {
            // Once networkProblem is set, the call is skipped entirely and livenessResult stays
            // empty.
            if (!activity.networkProblem) {
                activity.livenessResult = IdgApiClient.checkCardLiveness(activity.hashFront);
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException is caught before IOException because it is a subclass; only
            // it marks the network as failed, while other I/O and JSON errors are just logged.
            activity.networkProblem = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block parses whatever response was stored, even after an exception; a
            // blank response skips parsing.
            BaseResultResponse resultResponse;
            if (!AppUtils.isBlank(activity.livenessResult)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the full generic type, so Gson builds
                // a LivenessResult inside the wrapper instead of a plain map.
                java.lang.reflect.Type type = new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType();
                resultResponse = gson.fromJson(activity.livenessResult, type);
                // the liveness verdict is parsed but not acted upon
                if (resultResponse != null && resultResponse.getMessage() != null
                        && resultResponse.getMessage().equals("IDG-00000000")
                        && ((LivenessResult) resultResponse.getObject()).getLiveness() != null
                        && ((LivenessResult) resultResponse.getObject()).getLiveness().equals("success")) {
                }
            }
        }
    }

    /**
     * Third pipeline step. It maps SdkConfig.documentType to a document code and checks the pair,
     * then calls extraction and copies the place fields the post-code step needs. A type outside
     * the four listed leaves documentCode unchanged and skips both the check and the parsing,
     * though extraction still runs.
     */
    public static void parseDocumentInfo(VnptFrontActivity activity) {
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            activity.documentCode = -1;
        }

        // Worked example: a passport type sets documentCode to 5, and the check below passes
        // because it expects exactly 5.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            activity.documentCode = 5;
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            activity.documentCode = 7;
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            activity.documentCode = 6;
        }

        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            if (activity.documentCode != -1) {
                // On a mismatch, the result carries the document_illegal text and the activity
                // finishes from this background thread without calling extraction.
                activity.resultInfo = activity.getResources().getString(R.string.document_illegal);
                activity.finishWithResult();
                return;
            }
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            if (activity.documentCode != 5) {
                activity.resultInfo = activity.getResources().getString(R.string.document_illegal);
                activity.finishWithResult();
                return;
            }
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            if (activity.documentCode != 7) {
                activity.resultInfo = activity.getResources().getString(R.string.document_illegal);
                activity.finishWithResult();
                return;
            }
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            if (activity.documentCode != 6) {
                activity.resultInfo = activity.getResources().getString(R.string.document_illegal);
                activity.finishWithResult();
                return;
            }
        }

        try {
            // Returning here leaves resultInfo and the place fields unchanged, so the post-code
            // step has nothing new to match.
            if (activity.networkProblem) return;
            // resultInfo is overwritten with the raw response before parsing, so the caller
            // receives it even when parsing fails.
            activity.resultInfo = IdgApiClient.extractFrontInfo(activity.documentCode);

            Gson gson = new Gson();
            BaseResultResponse resultResponse;
            // Identity and military cards share the IdentityCard model. Passports and licences
            // each have their own model and their own inner catch, so a parse failure there is
            // logged without reaching the outer handlers.
            if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue())
                    || (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())) {
                java.lang.reflect.Type type = new TypeToken<BaseResultResponse<IdentityCard>>() {}.getType();
                resultResponse = gson.fromJson(activity.resultInfo, type);
                // Fields are copied only when an object is present and the message equals that
                // fixed code; otherwise the place fields keep their previous values.
                if (resultResponse != null && resultResponse.getMessage() != null
                        && resultResponse.getObject() != null
                        && resultResponse.getMessage().equals("IDG-00000000")) {
                    String warning_msg = null;
                    if (((IdentityCard) resultResponse.getObject()).getWarning_msg() != null && !((IdentityCard) resultResponse.getObject()).getWarning_msg().isEmpty()) {
                        // Only the first warning message is read.
                        warning_msg = ((IdentityCard) resultResponse.getObject()).getWarning_msg().get(0);
                    }
                    if (warning_msg != null && !warning_msg.isEmpty()) {
                    }
                    activity.issuePlace = ((IdentityCard) resultResponse.getObject()).getIssuePlace();
                    activity.originLocation = ((IdentityCard) resultResponse.getObject()).getOriginLocation();
                    activity.recentLocation = ((IdentityCard) resultResponse.getObject()).getRecentLocation();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                try {
                    java.lang.reflect.Type type = new TypeToken<BaseResultResponse<Passport>>() {}.getType();
                    resultResponse = gson.fromJson(activity.resultInfo, type);
                    if (resultResponse != null && resultResponse.getMessage() != null
                            && resultResponse.getObject() != null
                            && resultResponse.getMessage().equals("IDG-00000000")) {
                        String warning_msg = null;
                        if (((Passport) resultResponse.getObject()).getWarning_msg() != null && !((Passport) resultResponse.getObject()).getWarning_msg().isEmpty()) {
                            warning_msg = ((Passport) resultResponse.getObject()).getWarning_msg().get(0);
                        }
                        if (warning_msg != null && !warning_msg.isEmpty()) {
                        }
                        // Passports supply only the birth place.
                        activity.birthPlace = ((Passport) resultResponse.getObject()).getBirth_place();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    java.lang.reflect.Type type = new TypeToken<BaseResultResponse<DriverLicense>>() {}.getType();
                    resultResponse = gson.fromJson(activity.resultInfo, type);
                    if (resultResponse != null && resultResponse.getMessage() != null
                            && resultResponse.getObject() != null
                            && resultResponse.getMessage().equals("IDG-00000000")) {
                        String warning_msg = null;
                        if (((DriverLicense) resultResponse.getObject()).getWarning_msg() != null && !((DriverLicense) resultResponse.getObject()).getWarning_msg().isEmpty()) {
                            warning_msg = ((DriverLicense) resultResponse.getObject()).getWarning_msg().get(0);
                        }
                        if (warning_msg != null && !warning_msg.isEmpty()) {
                        }
                        // Licences supply only the recent location.
                        activity.recentLocation = ((DriverLicense) resultResponse.getObject()).getRecentLocation();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (InterruptedIOException e) {
            activity.networkProblem = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourth step, run on the background thread before the final hop to the UI thread. For each
     * entry in SdkConfig.postCodeTypes, it matches the corresponding raw field. A null list, blank
     * or unknown entries, and blank fields leave the result fields empty. A duplicated entry
     * repeats the lookup and overwrites the result. Example: a list holding only the
     * recent-location value, with recentLocation set, makes one lookup and fills only
     * recentLocationResult.
     */
    public static void translateLocations(VnptFrontActivity activity) {
        if (SdkConfig.postCodeTypes != null) {
            for (int i = 0; i < SdkConfig.postCodeTypes.size(); i++) {
                String temp = SdkConfig.postCodeTypes.get(i);
                if (!AppUtils.isBlank(temp)) {
                    if (temp.equals(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue())) {
                        if (!AppUtils.isBlank(activity.issuePlace)) {
                            activity.issuePlaceResult = activity.translateLocation(activity.issuePlace);
                        }
                    }
                    if (temp.equals(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue())) {
                        if (!AppUtils.isBlank(activity.originLocation)) {
                            activity.originLocationResult = activity.translateLocation(activity.originLocation);
                        }
                    }
                    if (temp.equals(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue())) {
                        if (!AppUtils.isBlank(activity.recentLocation)) {
                            activity.recentLocationResult = activity.translateLocation(activity.recentLocation);
                        }
                    }
                    if (temp.equals(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue())) {
                        if (!AppUtils.isBlank(activity.birthPlace)) {
                            activity.birthPlaceResult = activity.translateLocation(activity.birthPlace);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from FinishResultRunnable, which already runs on the UI thread, so runOnUiThread runs
     * the update at once instead of queuing it, and it completes before finishWithResult.
     */
    public static void dispatchUiUpdate(VnptFrontActivity activity) {
        activity.runOnUiThread(new UiUpdateRunnable(activity));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * Adds the camera and UI fragments, sets up the guide image and starts the background thread
     * that onFrontImagesConfirmed posts to.
     */
    @Override
    public void initViews() {
        // Both permissions must be granted to skip the request; if either is missing, a rationale
        // dialog or a direct request follows. Setup below continues without waiting for the
        // answer.
        if (!(ContextCompat.checkSelfPermission(VnptFrontActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(VnptFrontActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED)) {

            // The rationale flag is true only after an earlier denial without "don't ask again",
            // so a first launch goes straight to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(VnptFrontActivity.this, permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(VnptFrontActivity.this, permissions[1])) {

                DialogUtils.showConfirmDialog(VnptFrontActivity.this,
                        getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new PermissionRationaleListener(VnptFrontActivity.this));
            } else {
                ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
            }
        }

        fragmentManager = this.getSupportFragmentManager();
        // The camera and UI fragments are added in this one transaction, which is committed once
        // below.
        fragmentTransaction = fragmentManager.beginTransaction();

        captureFragment = CaptureFragment.newInstance();
        // Both fragments report back to this activity through the callback interfaces it
        // implements.
        captureFragment.listener = this;

        frontFragment = FrontCaptureFragment.newInstance();
        frontFragment.callback = this;

        // The API level decides which camera fragment fills cameraContainer.
        if (AppUtils.isLollipopOrLater()) {
            cameraFragment2 = new CameraFragment2();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment2);
        } else {
            cameraFragment = new CameraFragment();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment);
        }

        // When the type is preset, capture starts at once. Otherwise the picker comes first, and
        // onDocumentTypeSelected swaps in frontFragment.
        if (!SdkConfig.showTutorial) {
            fragmentTransaction.add(R.id.uiContainer, frontFragment);
        } else {
            fragmentTransaction.add(R.id.uiContainer, captureFragment);
        }

        // commit is asynchronous here, whereas showFragment later swaps with commitNow.
        fragmentTransaction.commit();

        IdgApiClient.resetState();

        if (!SdkConfig.showTutorial) {
            // Cases 1 to 4 each pick a guide image by language and pass it to showGuideImage; a
            // blank or other language, or any other type value, passes none.
            switch (SdkConfig.documentType) {
                case 1:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideImage(R.drawable.guide_cmt);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideImage(R.drawable.guide_cmt_en);
                    }
                    break;

                case 2:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideImage(R.drawable.guide_hochieu);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideImage(R.drawable.guide_hochieu_en);
                    }
                    break;

                case 3:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideImage(R.drawable.guide_military);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideImage(R.drawable.guide_military_en);
                    }
                    break;

                case 4:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideImage(R.drawable.guide_bang_lai_xe);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideImage(R.drawable.guide_bang_lai_xe_en);
                    }
                    break;

                default:
                    break;
            }
        }

        // A single thread, so the tasks posted in onFrontImagesConfirmed run strictly one after
        // another, in the order posted.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        // getLooper blocks until the thread has prepared its looper, so start() must come first.
        backgroundHandler = new android.os.Handler(backgroundThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (backgroundThread != null) {
            // quitSafely lets tasks already queued finish before the looper stops (quit, before
            // API 18, drops them). The join below waits for them at most half a second, so
            // network calls still running do not hold the UI thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundThread.quitSafely();
            } else {
                backgroundThread.quit();
            }
            try {
                backgroundThread.join(500);
                // References are cleared only when join returns normally; an interrupt leaves them
                // set.
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation before leaving. Confirming calls finish without setResult, so
        // the caller gets RESULT_CANCELED with no data.
        AlertDialog.Builder builder;
        // From Lollipop on, the platform Material alert theme is used.
        if (AppUtils.isLollipopOrLater()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.str_thongBao)
                .setMessage(R.string.back_pressed_guide_msg)
                .setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onFrontImagesConfirmed(final Bitmap bitmap, final Bitmap sourceBitmap) {
        // enableHelp picks the passed bitmap over sourceBitmap. The copy is ARGB_8888 and
        // immutable, so later changes to either argument do not affect what is uploaded.
        if (SdkConfig.enableHelp) {
            previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        // The processing-state runnable is queued on the UI thread before any background work is
        // posted.
        this.runOnUiThread(new ProcessingStateRunnable(VnptFrontActivity.this));

        // Four tasks run in posting order on the single background thread, each reading what the
        // previous one stored: the upload sets hashFront, the liveness check uses it, extraction
        // fills the place fields, and post-processing matches them and finishes. backgroundHandler
        // must already exist from initViews.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures other than InterruptedIOException are only logged, which leaves
                    // hashFront empty for the liveness call.
                    hashFront = IdgApiClient.uploadFrontImage(previewBitmap);
                } catch (InterruptedIOException e) {
                    networkProblem = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.enableSpoofCheck) {
                    VnptFrontActivity.checkLiveness(VnptFrontActivity.this);
                } else {
                    // With the spoof check off, no liveness call is made and livenessResult stays
                    // empty.
                    ready = true;
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptFrontActivity.parseDocumentInfo(VnptFrontActivity.this);
            }
        });

        backgroundHandler.post(new PostProcessRunnable(VnptFrontActivity.this));
    }

    @Override
    public void onDocumentTypeSelected(int documentType) {
        // Stores the chosen type in the global SdkConfig, which the later pipeline steps read. It
        // then swaps frontFragment into uiContainer synchronously and shows the matching guide. An
        // unknown value changes nothing.
        if (documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();

            showFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideImage(R.drawable.guide_cmt);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideImage(R.drawable.guide_cmt_en);
            }
        } else if (documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();

            showFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideImage(R.drawable.guide_hochieu);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideImage(R.drawable.guide_hochieu_en);
            }
        } else if (documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();

            showFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideImage(R.drawable.guide_military);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideImage(R.drawable.guide_military_en);
            }
        } else if (documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();

            showFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideImage(R.drawable.guide_bang_lai_xe);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideImage(R.drawable.guide_bang_lai_xe_en);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 20190:
                // Collects only the denied permissions, and permissionCheck counts them. For
                // example, camera granted and storage denied gives 1 and a map holding only the
                // storage permission.
                int permissionCheck = 0;
                Map<String, Integer> perms = new HashMap<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        perms.put(permissions[i], grantResults[i]);
                        permissionCheck++;
                    }
                }
                if (permissionCheck != 0) {
                    // only the first denied permission decides which dialog is shown
                    for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                        String permName = entry.getKey();
                        // True means the user can still be asked, so confirming re-requests with
                        // the same code. False follows a permanent denial, so confirming opens
                        // this app's settings page instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(VnptFrontActivity.this, permName)) {

                            DialogUtils.showConfirmDialog(VnptFrontActivity.this,
                                    getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission),
                                    new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // permissions here is the method parameter, which
                                            // shadows the field.
                                            ActivityCompat.requestPermissions(VnptFrontActivity.this,
                                                    permissions, 20190);
                                        }

                                        @Override
                                        public void onCancel() {
                                            VnptFrontActivity.this.finish();
                                        }
                                    });
                        } else {
                            DialogUtils.showConfirmDialog(VnptFrontActivity.this,
                                    getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission_denied),
                                    new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", VnptFrontActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    VnptFrontActivity.this.startActivity(intent);
                                    // The activity finishes right after opening settings, so
                                    // capture has to be started again once permission is given.
                                    VnptFrontActivity.this.finish();
                                }

                                @Override
                                public void onCancel() {
                                    VnptFrontActivity.this.finish();
                                }
                            });
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the post-code match for one place string. It returns empty when the network has
     * already failed or when the lookup throws a checked I/O or JSON error. A timeout also sets
     * networkProblem, so later lookups in translateLocations are skipped.
     */
    public final String translateLocation(String originLocation) {
        String temp = "";
        try {
            if (!networkProblem) {
                temp = IdgApiClient.matchPostCode(originLocation);
            }
        } catch (InterruptedIOException e) {
            networkProblem = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Packs every pipeline result into the Intent and finishes. It is called from
     * FinishResultRunnable on the UI thread and, on a type mismatch, from parseDocumentInfo on the
     * background thread.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", resultInfo);

        // No connection takes precedence over a timeout, and in that case networkProblem is left
        // set.
        if (!AppUtils.isNetworkConnected(VnptFrontActivity.this)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkProblem) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
            // Cleared after reporting, so the timeout is reported only once.
            networkProblem = false;
        }

        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);

        // The image path and hash go out only with a valid preview bitmap.
        if (!AppUtils.isBitmapInvalid(previewBitmap)) {
            returnIntent.putExtra("FRONT_IMAGE", ImageFileUtils.getFilePath("front_preview"));
            returnIntent.putExtra("HASH_FRONT", hashFront);
        }

        // DOCUMENT_TYPE reflects SdkConfig at finish time, including a type chosen in the picker.
        returnIntent.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);
        returnIntent.putExtra("ISSUE_PLACE_RESULT", issuePlaceResult);
        returnIntent.putExtra("ORIGIN_LOCATION_RESULT", originLocationResult);
        returnIntent.putExtra("RECENT_LOCATION_RESULT", recentLocationResult);
        returnIntent.putExtra("BIRTH_PLACE_RESULT", birthPlaceResult);

        VnptFrontActivity.this.setResult(RESULT_OK, returnIntent);
        VnptFrontActivity.this.finish();
    }

    public final void showFragment(BaseFragment fragment) {
        // The manager is fetched lazily in case initViews has not set it yet.
        if (fragmentManager == null) {
            fragmentManager = VnptFrontActivity.this.getSupportFragmentManager();
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.uiContainer, fragment);
        // commitNow applies the replace before returning, so the new fragment is in place before
        // the guide dialog is requested right after.
        fragmentTransaction.commitNow();
    }

    public final void showGuideImage(int imageResId) {
        // Does nothing unless showTutorial is set. Otherwise the dialog is built on the UI thread,
        // so this can be called from any thread.
        if (SdkConfig.showTutorial) {
            VnptFrontActivity.this.runOnUiThread(
                    new GuideDialogRunnable(VnptFrontActivity.this, imageResId));
        }
    }
}
