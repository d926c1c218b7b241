/*
 * Runs a card capture that takes a front image and, for two-sided document types, a rear image.
 * Each confirmed image goes to one background Handler thread, which uploads it, checks its
 * liveness, extracts the document info and maps place names to post codes. That thread runs posted
 * tasks one at a time in post order, so each upload finishes before its liveness check and the
 * info parse finishes before the delivery runnable reads isReadyshowResult. Results sit in public
 * fields shared by both threads, and finishWithResult packs them into the result Intent.
 */
package com.telviren.idg.sdk.activity;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.core.sdk.base.activity.PermissionDialogCallback;
import app.core.sdk.base.activity.ShowLoadingRunnable;
import app.idcard.api.IdgApiClient;
import app.ekyc.portrait.BaseFragment;
import app.ekyc.portrait.CameraFragment;
import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.CaptureFragment;
import app.ekyc.portrait.FrontCaptureFragment;
import app.ekyc.portrait.OcrPresenter;
import app.ekyc.portrait.RearCaptureFragment;
import app.idg.ui.AppUtils;
import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;
import app.common.image.ImageFileUtils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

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
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VnptOcrActivity extends BaseOcrActivity
        implements CaptureFragment.CaptureFragmentListener,
        FrontCaptureFragment.FrontCaptureCallback,
        RearCaptureFragment.RearCaptureCallback,
        OcrPresenter.ResultFragmentListener {
    /**
     * Both entries are checked in initViews. The same array is re-requested with code 20190, the
     * only code onRequestPermissionsResult answers.
     */
    public String[] requestPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public FragmentManager fragmentManager;
    /**
     * Used by initViews for the first commit and replaced by a fresh transaction on each
     * replaceFragment call.
     */
    public FragmentTransaction fragmentTransaction;
    public ProgressDialog mProgressDialog;
    /**
     * Raw info response from IdgApiClient.extractIdInfo. It stays empty if the network flag was
     * already set before the parse, and it is both bound to the presenter and returned as
     * INFO_RESULT.
     */
    public String infoResult = "";
    /**
     * Hashes returned by the uploads. The liveness checks send them, so each upload task must be
     * posted before its check on the same background thread.
     */
    public String frontHash = "";
    public String rearHash = "";
    /**
     * Both start false and are only ever set to true. This happens on a successful liveness
     * response, when spoof checking is off, or, for the rear flag, when the document type has no
     * rear image. Comparison is disabled unless both are true.
     */
    public boolean isFrontLivenessOk = false;
    public boolean isRearLivenessOk = false;

    /**
     * Raw liveness responses, returned unparsed to the caller. Each stays empty when its check was
     * skipped or failed.
     */
    public String frontLivenessResult = "";
    public String rearLivenessResult = "";

    /**
     * Place names copied from the parsed document as inputs to mapPostCodes. Which ones get filled
     * depends on the document type.
     */
    public String issuePlace = "";
    public String originLocation = "";
    public String recentLocation = "";
    public String birthPlace = "";

    /**
     * Post codes found for the places above. Each is empty when its type was not configured, its
     * place was blank, or the lookup was skipped or threw.
     */
    public String issuePlaceResult = "";
    public String originLocationResult = "";
    public String recentLocationResult = "";
    public String birthPlaceResult = "";

    public HandlerThread mBackgroundThread;
    /**
     * Handler on mBackgroundThread. Every upload, check, parse and delivery is posted here, so
     * they run one at a time in the order posted.
     */
    public Handler mBackgroundHandler;

    public Bitmap mFrontBitmap;
    public Bitmap mBackBitmap;
    /**
     * Set when any network step throws InterruptedIOException. Later uploads, liveness checks,
     * info fetches and post code lookups then skip their request, and finishWithResult reports the
     * flag and clears it.
     */
    public boolean networkProblem = false;

    /**
     * Set true by parseDocumentInfo both on success and on each exception it catches. The delivery
     * runnables show the result screen only when it is true.
     */
    public boolean isReadyshowResult = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void initViews() {
        // If either permission is missing and no rationale is due for either, the permissions are
        // requested at once. Otherwise an explanation dialog with PermissionDialogCallback comes
        // first. The fragment setup below goes ahead in both cases.
        String fisrtPermission = requestPermissions[0];
        String secondPermission = requestPermissions[1];
        if (ContextCompat.checkSelfPermission(VnptOcrActivity.this, fisrtPermission) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(VnptOcrActivity.this, secondPermission) != PackageManager.PERMISSION_GRANTED) {
            //nếu chưa cấp quyền camera && write external storage
            if (!ActivityCompat.shouldShowRequestPermissionRationale(VnptOcrActivity.this, fisrtPermission) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(VnptOcrActivity.this, secondPermission)) {
                ActivityCompat.requestPermissions(VnptOcrActivity.this, requestPermissions, 20190);
            } else { // show thong bao cho phep cap quyen
                DialogUtils.showConfirmDialog(VnptOcrActivity.this,
                        getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new PermissionDialogCallback(this));
            }
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Capture Fragment
        captureFragment = CaptureFragment.newInstance();
        captureFragment.listener = this;

        // Front Fragment
        frontFragment = FrontCaptureFragment.newInstance();
        frontFragment.callback = this;

        // Rear Fragment
        rearFragment = RearCaptureFragment.newInstance();
        rearFragment.callback = this;

        // Result fragment
        presenter = OcrPresenter.newInstance();
        presenter.listener = this;

        // Picks one camera fragment by API level, so the two are never added together.
        if (AppUtils.isLollipopOrLater()) {
            cameraFragment2 = new CameraFragment2();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment2);
        } else {
            cameraFragment = new CameraFragment();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment);
        }
        // With the tutorial off, the front capture screen shows at once and the guide for the
        // configured type is shown below. With it on, captureFragment fills the UI container and
        // no guide is shown here.
        if (!SdkConfig.showTutorial)
            fragmentTransaction.add(R.id.uiContainer, frontFragment);
        else
            fragmentTransaction.add(R.id.uiContainer, captureFragment);
        // commit is asynchronous, unlike the commitNow in replaceFragment, so these fragments
        // attach after initViews returns.
        fragmentTransaction.commit();

        // Called before any image of this session is uploaded. Auto crop is also forced off
        // regardless of what the caller set.
        IdgApiClient.resetState();
        SdkConfig.enableAutoCrop = false;
        // These two types go straight from the front image to the result, with no rear capture, so
        // the rear liveness flag starts true and cannot block comparison.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())
            isRearLivenessOk = true;

        if (!SdkConfig.showTutorial) {
            /*Show Help*/
            switch (SdkConfig.documentType) {
                // Each case picks the Vietnamese or English guide image by SdkConfig.language. A
                // blank or other language, or a type outside these cases, shows no guide.
                case 1:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                        showGuide(R.drawable.guide_cmt);
                    else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                        showGuide(R.drawable.guide_cmt_en);
                    break;
                case 2:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                        showGuide(R.drawable.guide_hochieu);
                    else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                        showGuide(R.drawable.guide_hochieu_en);
                    break;
                case 3:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                        showGuide(R.drawable.guide_military);
                    else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                        showGuide(R.drawable.guide_military_en);
                    break;
                case 4:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                        showGuide(R.drawable.guide_bang_lai_xe);
                    else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                        showGuide(R.drawable.guide_bang_lai_xe_en);
                    break;
                default:
                    break;
            }
        }

        /*Init background*/
        mBackgroundThread = new HandlerThread("OkHttpBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // quitSafely lets tasks already posted run before the looper stops, and join waits for
        // them at most half a second, so network calls still running do not hold the UI thread.
        // quitSafely exists only from API 18; before it, quit drops the posted tasks.
        if (mBackgroundThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundThread.quitSafely();
            } else {
                mBackgroundThread.quit();
            }

            try {
                mBackgroundThread.join(500);
                // The references are cleared only when join returns without being interrupted.
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Keeps a private ARGB_8888 copy of either the full frame or the preview, chosen by
     * SdkConfig.enableHelp, and then recycles both inputs. The copy must therefore be made before
     * the recycle calls.
     */
    @Override
    public void onFrontImagesConfirmed(Bitmap frontBitmap, Bitmap previewBitmap) {
        /* Copy bitmap from inMemory source */
        if (SdkConfig.enableHelp)
            mFrontBitmap = frontBitmap.copy(Bitmap.Config.ARGB_8888, false);
        else
            mFrontBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        frontBitmap.recycle();
        previewBitmap.recycle();

        /* Start Uploading front image */
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted first, so frontHash is set before the liveness task posted next reads it.
                // A timeout sets the network flag, and any other failure leaves frontHash as it
                // was.
                try {
                    frontHash = IdgApiClient.uploadFrontImage(mFrontBitmap);
                } catch (final InterruptedIOException e) {
                    networkProblem = true;
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* Check liveness front image */
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With spoof checking off, the front side counts as live without calling the API.
                if (!SdkConfig.enableSpoofCheck)
                    isFrontLivenessOk = true;
                else
                    checkFrontLiveness(VnptOcrActivity.this);
            }
        });

        // Two-sided types move on to the rear capture screen and finish in onImagesConfirmed.
        // Passport and driver license types show the loading indicator and queue the parse and
        // delivery now, after the two tasks above. Any other type does neither.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() ||
                SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            /*Hiển thị UI nhập hình mặt sau*/
            replaceFragment(rearFragment);
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() ||
                SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            /*Hiển thị vòng xoay loading*/
            runOnUiThread(new ShowLoadingRunnable(this));
            /*Request info data*/
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseDocumentInfo(VnptOcrActivity.this);
                }
            });
            /*mapPostcode: Result delivery*/
            mBackgroundHandler.post(new RearResultDelivery(this));
        }
    }

    /**
     * Does the same copy-then-recycle step as the front side for the rear image. The loading
     * indicator is shown before the four background tasks are queued.
     */
    @Override
    public void onImagesConfirmed(Bitmap rearBitmap, Bitmap previewBitmap) {
        /* Copy bitmap from inMemory source */
        if (SdkConfig.enableHelp)
            mBackBitmap = rearBitmap.copy(Bitmap.Config.ARGB_8888, false);
        else
            mBackBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        rearBitmap.recycle();
        previewBitmap.recycle();

        // Show progress
        runOnUiThread(new ShowLoadingRunnable(VnptOcrActivity.this));

        /* Start Uploading rear image */
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips the rear upload once the network flag is set, for example by a
                    // timed-out front upload, leaving rearHash as it was. A blank rearHash is
                    // later left out of the result as HASH_REAR.
                    if (!networkProblem) {
                        rearHash = IdgApiClient.uploadImageFile(mBackBitmap, "rear");
                        IdgApiClient.backImage = rearHash;
                    }
                } catch (final InterruptedIOException e) {
                    networkProblem = true;
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* Check liveness rear image */
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With spoof checking off, the rear side counts as live without calling the API.
                if (!SdkConfig.enableSpoofCheck)
                    isRearLivenessOk = true;
                else
                    checkRearLiveness(VnptOcrActivity.this);
            }
        });

        // Parsing is queued after both liveness checks and FrontResultDelivery after it, so the
        // delivery sees isReadyshowResult already set.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                parseDocumentInfo(VnptOcrActivity.this);
            }
        });

        /*mapPostcode: Result delivery*/
        mBackgroundHandler.post(new FrontResultDelivery(this));
    }

    @Override
    public void onFinishRequested() {
        finishWithResult();
    }

    /**
     * Stores the chosen type in the shared SdkConfig, moves to the front capture screen and shows
     * that type's guide in the current language. An unknown docType changes nothing except the
     * rear flag check below, which then uses the type already configured.
     */
    @Override
    public void onDocumentTypeSelected(int docType) {
        if (docType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
            replaceFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                showGuide(R.drawable.guide_cmt);
            else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                showGuide(R.drawable.guide_cmt_en);
        } else if (docType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();
            replaceFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                showGuide(R.drawable.guide_hochieu);
            else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                showGuide(R.drawable.guide_hochieu_en);
        } else if (docType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();
            replaceFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                showGuide(R.drawable.guide_military);
            else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                showGuide(R.drawable.guide_military_en);
        } else if (docType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();
            replaceFragment(frontFragment);

            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue()))
                showGuide(R.drawable.guide_bang_lai_xe);
            else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue()))
                showGuide(R.drawable.guide_bang_lai_xe_en);
        }
        // Repeats the one-sided rule from initViews because the document type can change here
        // after initViews ran.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())
            isRearLivenessOk = true;
    }

    /**
     * Xử lý nút back cứng
     */
    public void onBackPressed() {
        // On the result screen, back returns the gathered data. Elsewhere it asks for
        // confirmation: Yes finishes without setting any result, and No only closes the dialog.
        if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.RESULT.getValue()) {
            finishWithResult();
            return;
        }
        AlertDialog.Builder builder;
        if (AppUtils.isLollipopOrLater()) {
            // On Lollipop and later a fixed theme resource id is passed to the builder, while
            // earlier versions use the default theme.
            builder = new AlertDialog.Builder(this, 16974374);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.str_thongBao)
                .setMessage(R.string.back_pressed_guide_msg)
                .setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used in initViews and in the retry below is handled.
        if (requestCode == 20190) {
            Map<String, Integer> permissionsRequest = new HashMap<>();
            int countPermission = 0;
            // Collects every denied permission. For example, grantResults {GRANTED, DENIED} for
            // {CAMERA, WRITE_EXTERNAL_STORAGE} leaves just the storage permission in the map with
            // a count of 1.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsRequest.put(permissions[i], grantResults[i]);
                    countPermission++;
                }
            }
            if (countPermission != 0) {
                // The permission handled is whichever denied one the HashMap yields first, which
                // need not follow request order.
                for (Map.Entry<String, Integer> entry : permissionsRequest.entrySet()) {
                    String permissionName = entry.getKey();
                    // When a rationale can be shown, confirming asks for the whole original array
                    // again under the same code, and cancelling ends the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(VnptOcrActivity.this, permissionName)) {
                        // show thong bao cho phep cap quyen
                        DialogUtils.showConfirmDialog(VnptOcrActivity.this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, 20190);
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                    } else {
                        // With no rationale to show, confirming opens this app's system settings
                        // page and finishes, and cancelling just finishes. Either way the activity
                        // closes without a result.
                        DialogUtils.showConfirmDialog(VnptOcrActivity.this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission_denied),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                    }
                    // only the first denied permission is handled
                    break;
                }
            }
        }
    }

    /**
     * Returns the post code matched for addr, or an empty string when the network flag is already
     * set or the lookup throws. A timeout also sets the flag, so later lookups skip their request.
     */
    public final String translateLocation(String addr) {
        String codeValuation = "";
        try {
            if (!networkProblem) codeValuation = IdgApiClient.matchPostCode(addr);
        } catch (final InterruptedIOException e) {
            networkProblem = true;
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return codeValuation;
    }

    /**
     * Fetches the info unless the network flag is set and parses it with the response type for the
     * current document type. It then keeps the place names that mapPostCodes later translates.
     * Every path through the listed catches still sets isReadyshowResult, so the delivery runnable
     * shows the result screen even after a failed parse.
     */
    public static void parseDocumentInfo(VnptOcrActivity activity) {
        try {
            if (!activity.networkProblem) {
                activity.infoResult = IdgApiClient.extractIdInfo();
            }
            Gson gson = new Gson();
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                Type idinfoType = new TypeToken<BaseResultResponse<IdentityCard>>() {}.getType();
                BaseResultResponse baseResultResponse = gson.fromJson(activity.infoResult, idinfoType);
                // Fields are copied only when the response, its message and its object are all
                // non-null and the message equals the expected code. Otherwise the place fields
                // keep their earlier values.
                if (baseResultResponse != null && baseResultResponse.getMessage() != null && baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {

                    String warningMsg = null;
                    if (((IdentityCard) baseResultResponse.getObject()).getWarning_msg() != null && !((IdentityCard) baseResultResponse.getObject()).getWarning_msg().isEmpty())
                        warningMsg = ((IdentityCard) baseResultResponse.getObject()).getWarning_msg().get(0);

                    if (warningMsg != null && !warningMsg.isEmpty()) {
                    }


                    /* Keep places for post code matching */
                    activity.issuePlace = ((IdentityCard) baseResultResponse.getObject()).getIssuePlace();
                    activity.originLocation = ((IdentityCard) baseResultResponse.getObject()).getOriginLocation();
                    activity.recentLocation = ((IdentityCard) baseResultResponse.getObject()).getRecentLocation();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                // Unlike the card branch, the passport and driver license branches catch any
                // exception here, so a bad response still reaches the isReadyshowResult line
                // below.
                try {
                    Type hochieuType = new TypeToken<BaseResultResponse<Passport>>() {}.getType();
                    BaseResultResponse baseResultResponse = gson.fromJson(activity.infoResult, hochieuType);
                    if (baseResultResponse != null && baseResultResponse.getMessage() != null && baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {

                        String warningMsg = null;
                        if (((Passport) baseResultResponse.getObject()).getWarning_msg() != null && !((Passport) baseResultResponse.getObject()).getWarning_msg().isEmpty())
                            warningMsg = ((Passport) baseResultResponse.getObject()).getWarning_msg().get(0);

                        if (warningMsg != null && !warningMsg.isEmpty()) {
                        }
                        /* Keep birth place for post code matching */
                        activity.birthPlace = ((Passport) baseResultResponse.getObject()).getBirth_place();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    Type driverType = new TypeToken<BaseResultResponse<DriverLicense>>() {}.getType();
                    BaseResultResponse baseResultResponse = gson.fromJson(activity.infoResult, driverType);
                    if (baseResultResponse != null && baseResultResponse.getMessage() != null && baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {

                        String warningMsg = null;
                        if (((DriverLicense) baseResultResponse.getObject()).getWarning_msg() != null && !((DriverLicense) baseResultResponse.getObject()).getWarning_msg().isEmpty())
                            warningMsg = ((DriverLicense) baseResultResponse.getObject()).getWarning_msg().get(0);

                        if (warningMsg != null && !warningMsg.isEmpty()) {
                        }
                        /* Keep recent location for post code matching */
                        activity.recentLocation = ((DriverLicense) baseResultResponse.getObject()).getRecentLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.isReadyshowResult = true;
        } catch (final InterruptedIOException e) {
            activity.networkProblem = true;
            activity.isReadyshowResult = true;
            e.printStackTrace();
        } catch (final JSONException | JsonParseException e) {
            activity.isReadyshowResult = true;
            e.printStackTrace();
        } catch (final IOException e) {
            activity.isReadyshowResult = true;
            e.printStackTrace();
        }
    }


    //Liveness Check Front Image
    public static void checkFrontLiveness(VnptOcrActivity activity) {
        // Sends frontHash, which the upload task queued earlier on the same thread has already
        // set. When the network flag is set, the request is skipped and frontLivenessResult stays
        // as it was.
        try {
            if (!activity.networkProblem) {
                activity.frontLivenessResult = IdgApiClient.checkCardLiveness(activity.frontHash);
            }
        } catch (final InterruptedIOException e) {
            activity.networkProblem = true;
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        } finally {
            // Parsing runs in finally, after success or a caught failure alike, and a blank result
            // skips it. The flag turns true only for the expected message code with liveness equal
            // to success, and it is never set back to false.
            if (!AppUtils.isBlank(activity.frontLivenessResult)) {
                Gson gson = new Gson();
                Type idinfoType = new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType();
                BaseResultResponse baseResultResponse = gson.fromJson(activity.frontLivenessResult, idinfoType);
                if (baseResultResponse != null && baseResultResponse.getMessage() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {
                    if (((LivenessResult) baseResultResponse.getObject()).getLiveness() != null && ((LivenessResult) baseResultResponse.getObject()).getLiveness().equals("success"))
                        activity.isFrontLivenessOk = true;
                }
            }
        }
    }

    //Liveness Check Back Image
    public static void checkRearLiveness(VnptOcrActivity activity) {
        // Mirrors checkFrontLiveness for the rear side, using rearHash, rearLivenessResult and
        // isRearLivenessOk.
        try {
            if (!activity.networkProblem) {
                activity.rearLivenessResult = IdgApiClient.checkCardLiveness(activity.rearHash);
            }
        } catch (final InterruptedIOException e) {
            activity.networkProblem = true;
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        } finally {
            if (!AppUtils.isBlank(activity.rearLivenessResult)) {
                Gson gson = new Gson();
                Type idinfoType = new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType();
                BaseResultResponse baseResultResponse = gson.fromJson(activity.rearLivenessResult, idinfoType);
                if (baseResultResponse != null && baseResultResponse.getMessage() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {
                    if (((LivenessResult) baseResultResponse.getObject()).getLiveness() != null && ((LivenessResult) baseResultResponse.getObject()).getLiveness().equals("success"))
                        activity.isRearLivenessOk = true;
                }
            }
        }
    }

    /**
     * Static form used by the delivery runnables, which hold only a reference to the activity.
     */
    public static void replaceFragment(VnptOcrActivity activity, BaseFragment frag) {
        activity.replaceFragment(frag);
    }

    /**
     * commitNow runs the replacement synchronously, so the new fragment is in the container when
     * this returns, and the pending-finish runnables call renderResult right after. Those callers
     * arrive through runOnUiThread.
     */
    public final void replaceFragment(BaseFragment frag) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.uiContainer, frag);
        fragmentTransaction.commitNow();
    }

    /**
     * A missing connection is reported as no_connected even when the timeout flag is set, and the
     * flag is cleared only on the timeout branch. For example, a timed-out upload on a connected
     * device yields timeout and resets networkProblem to false.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("INFO_RESULT", infoResult);
        if (!AppUtils.isNetworkConnected(VnptOcrActivity.this))
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (networkProblem) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            networkProblem = false; //reset flag
        }

        intent.putExtra("LIVENESS_CARD_FRONT_RESULT", frontLivenessResult);
        intent.putExtra("LIVENESS_CARD_REAR_RESULT", rearLivenessResult);

        // FRONT_IMAGE and HASH_FRONT are added together, only for a valid front bitmap. The file
        // path is looked up by name and not written by this method.
        if (!AppUtils.isBitmapInvalid(mFrontBitmap)) {
            intent.putExtra("FRONT_IMAGE", ImageFileUtils.getFilePath("front_preview"));
            intent.putExtra("HASH_FRONT", frontHash);
        }

        // Rear extras apply only to the two two-sided types, and each has its own check: a valid
        // rear bitmap for REAR_IMAGE and a non-blank hash for HASH_REAR.
        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())
                && !AppUtils.isBitmapInvalid(mBackBitmap))
            intent.putExtra("REAR_IMAGE", ImageFileUtils.getFilePath("rear_preview"));
        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()))
            if (!AppUtils.isBlank(rearHash))
                intent.putExtra("HASH_REAR", rearHash);

        /*MAP POST CODE*/
        intent.putExtra("ISSUE_PLACE_RESULT", issuePlaceResult);
        // The post code extras are always added and stay empty for places that were not mapped.
        intent.putExtra("ORIGIN_LOCATION_RESULT", originLocationResult);
        intent.putExtra("RECENT_LOCATION_RESULT", recentLocationResult);
        intent.putExtra("BIRTH_PLACE_RESULT", birthPlaceResult);
        // The type is read from SdkConfig at finish time, so it reflects any change made in
        // onDocumentTypeSelected.
        intent.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Called from the delivery runnables on the background thread. For each configured type name,
     * it translates the matching stored place when that place is not blank. A null list does
     * nothing, blank entries are skipped, and a repeated entry repeats the lookup and overwrites
     * the result. For example, types {ISSUE_PLACE, BIRTH_PLACE} on an identity card fill only
     * issuePlaceResult, since birthPlace is set only by a passport parse.
     */
    public static void mapPostCodes(VnptOcrActivity activity) {
        if (SdkConfig.postCodeTypes != null) {
            for (int i = 0; i < SdkConfig.postCodeTypes.size(); i++) {
                String postCodeType = SdkConfig.postCodeTypes.get(i);
                if (!AppUtils.isBlank(postCodeType)) {
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue()) && !AppUtils.isBlank(activity.issuePlace))
                        activity.issuePlaceResult = activity.translateLocation(activity.issuePlace);
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue()) && !AppUtils.isBlank(activity.originLocation))
                        activity.originLocationResult = activity.translateLocation(activity.originLocation);
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue()) && !AppUtils.isBlank(activity.recentLocation))
                        activity.recentLocationResult = activity.translateLocation(activity.recentLocation);
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue()) && !AppUtils.isBlank(activity.birthPlace))
                        activity.birthPlaceResult = activity.translateLocation(activity.birthPlace);
                }
            }
        }
    }

    /**
     * Shows nothing unless video guides are enabled. The dialog is built on the UI thread through
     * runOnUiThread, whichever thread calls this.
     */
    public final void showGuide(final int resId) {
        if (SdkConfig.enableVideoGuide)
            runOnUiThread(new GuideDialog(VnptOcrActivity.this, resId));
    }
}
