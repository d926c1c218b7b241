/*
 * Runs an identity-document and face verification session in one activity. Capture fragments are
 * swapped into one UI container, and confirmed card and portrait images go to a single background
 * HandlerThread. The server answers are packed into a result Intent. Tasks are posted to
 * workerHandler in a fixed order, so each check runs after the upload that stores the hash it
 * reads. Static helpers and instance methods share state through public fields: JSON strings,
 * hashes, check flags, customerInfo, validationResult and networkTimeout. Four done flags gate
 * updateValidationCount through isAllDone, and sendResult finishes the activity with RESULT_OK.
 */
package com.telviren.idg.sdk.activity;

import app.common.image.ImageFileUtils;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import idg.sdk.internal.core.activity.PermissionCallback;
import idg.sdk.internal.core.activity.ResultUiTask;
import idg.sdk.internal.core.activity.UiRefreshTask;
import app.ekyc.portrait.BaseFragment;
import app.ekyc.portrait.CameraFragment;
import app.ekyc.portrait.CameraFragment2;
import app.ekyc.portrait.CaptureFragment;
import idg.sdk.internal.core.fragment.CardChecksUpdater;
import idg.sdk.internal.core.fragment.CompareJsonUpdater;
import app.ekyc.portrait.ExpireCardUpdater;
import app.ekyc.portrait.FrontCaptureFragment;
import idg.sdk.internal.core.fragment.OcrJsonUpdater;
import app.ekyc.portrait.OcrPresenter;
import app.ekyc.portrait.PortraitFragment;
import app.ekyc.portrait.PortraitFragment2;
import idg.sdk.internal.core.fragment.PresenterResetTask;
import app.ekyc.portrait.RearCaptureFragment;
import idg.sdk.internal.core.fragment.ResultTabsFragment;
import app.ekyc.portrait.SameTypeUpdater;
import idg.sdk.internal.core.fragment.ServerVersionUpdater;
import app.ekyc.portrait.ValidCardUpdater;
import app.ekyc.portrait.ValidResultUpdater;
import idg.sdk.internal.core.fragment.ValidationRefresher;
import app.ekyc.portrait.ValidationResultFragment;
import app.idcard.api.IdgApiClient;
import app.idg.ui.AppUtils;
import app.idg.ui.DialogUtils;
import app.idg.ui.HelpDialogRunnable;
import app.idg.ui.SdkConfig;
import app.idg.ui.VideoDialogTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.model.DriverLicense;
import com.telviren.idg.sdk.model.ExtraInfoObject;
import com.telviren.idg.sdk.model.IdentityCard;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.MaskedObject;
import com.telviren.idg.sdk.model.Passport;
import com.telviren.idg.sdk.model.ValidationObject;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives the callbacks of its own capture, portrait, presenter, dialog and result-tab fragments.
 * Each callback moves the session one step on: front image, rear image, portrait, and finally the
 * result. The fragment instances live in fields of BaseOcrActivity and are created in initViews.
 * Every callback that posts to workerHandler therefore depends on initViews having run first.
 */
public class VnptIdentityActivity extends BaseOcrActivity implements
        FrontCaptureFragment.FrontCaptureCallback,
        RearCaptureFragment.RearCaptureCallback,
        PortraitFragment.ResultCallback,
        CaptureFragment.CaptureFragmentListener,
        OcrPresenter.ResultFragmentListener,
        PortraitFragment.StopListener,
        DialogUtils.DoneCallback,
        ResultTabsFragment.Listener {

    /**
     * ocrDone, compareDone, livenessDone and maskCheckDone are the four flags isAllDone combines.
     * They are written from the worker thread as each task finishes, whether it succeeded or
     * failed. faceCaptured is set in onPortraitCaptured, and processOcrResult reads it to decide
     * whether the validation UI can be refreshed yet.
     */
    public boolean ocrDone = false, compareDone = false, livenessDone = false, faceCaptured = false, maskCheckDone = false;
    /**
     * Taken from getSupportFragmentManager in initViews. openFragmentHere fetches it again if it
     * is still null, so a fragment switch never depends on initViews having stored it.
     */
    public FragmentManager fragmentManager;
    /**
     * Overwritten on every fragment switch; only the most recent transaction is kept here.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Index 0 and index 1 are checked separately in initViews. The whole array is passed to
     * requestPermissions.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * A single looper thread, so the runnables posted to workerHandler run one at a time in the
     * order they were posted. The fixed upload-then-check sequences in the capture callbacks rely
     * on this ordering.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * Raw server responses, starting as empty strings. sendResult puts each one into the result
     * Intent whether or not a call was ever made. Hashes are filled by the upload tasks and later
     * read by the checks that send them.
     */
    public String ocrJson = "", compareJson = "", livenessJson = "", registerJson = "", hashFront = "", hashRear = "", maskedJson = "";
    public String hashPortrait = "", hashLeftPortrait = "", hashRightPortrait = "", livenessCardFrontJson = "", livenessCardRearJson = "";
    /**
     * Set when a call throws InterruptedIOException, or SocketTimeoutException in verifyFaceMatch.
     * From then on every guarded network call is skipped and keeps its previous or empty value. It
     * is cleared only by setNetworkTimeout or after sendResult reports it as "timeout".
     */
    public boolean networkTimeout = false;
    /**
     * Raw place texts copied from the OCR object by processOcrResult. The fields below receive the
     * server-mapped values, but only for the kinds listed in SdkConfig.postCodeTypes; unlisted
     * kinds stay "".
     */
    public String issuePlaceRaw = "", originLocationRaw = "", recentLocationRaw = "", birthPlaceRaw = "";
    public String issuePlace = "", originLocation = "", recentLocation = "", birthPlace = "";
    /**
     * frontLivenessOk and rearLivenessOk start false and are only ever raised to true.
     * rearLivenessOk is preset to true for passports and driver licenses, which have no rear
     * capture. faceSwapDetected is only ever raised as well.
     */
    public boolean frontLivenessOk = false, rearLivenessOk = false, faceSwapDetected = false;
    /**
     * frontBitmap and rearBitmap are copies made in the confirm callbacks. portraitBitmap is
     * decoded from the stored portrait preview file. sendResult includes an image path only when
     * the matching bitmap passes AppUtils.isBitmapInvalid.
     */
    public Bitmap frontBitmap, rearBitmap, portraitBitmap;
    public ProgressDialog progressDialog;
    /**
     * Aggregates the verification outcome. Its OCR success flag is set true when the OCR call is
     * made, then lowered by any failing check in processOcrResult, applyCardInfo or
     * updateResultUi.
     */
    public CustomerInformation customerInfo = new CustomerInformation();
    public boolean expireWarning = false;
    /**
     * Defaults to true and is set false only by the identity/military OCR branch on one specific
     * error text. It is copied into validationResult only when hasCardResult is true.
     */
    public boolean sampleTypeCard = true;
    public String serverVersion = "";
    /**
     * numberCardValid comes from AppUtils.isTamperingLegal. hasCardResult is set only by the
     * identity/military branch. ocrDataPresent decides whether applyCardInfo runs at all.
     */
    public boolean numberCardValid = false, showOcrSuccess = false, hasCardResult = false, ocrDataPresent = false;
    /**
     * These six flags hold the AppUtils checks on ocrJson. They are filled only when
     * numberCardValid is false and otherwise keep their false defaults. CardChecksUpdater receives
     * them in the order colour, photo, frame, copy, format, clean.
     */
    public boolean cardFormatOk = false, cardCleanCheck = false, cardColorCheck = false;
    public boolean cardPhotoCheck = false, cardFrameCheck = false, inputMismatch = false, cardCopyCheck = false;
    /**
     * Collects per-check outcomes as they arrive. sendResult serialises it with Gson as
     * VALIDATION_RESULT.
     */
    public ValidationObject validationResult = new ValidationObject();

    /**
     * Runs on the worker thread after the front upload, because it sends hashFront. The finally
     * block parses whatever livenessCardFrontJson holds after a failure or a skipped call. The
     * blank check keeps the empty default from being parsed.
     */
    public static void checkFrontLiveness(VnptIdentityActivity activity) {
        BaseResultResponse<LivenessResult> livenessObject;

        try {
            if (!activity.networkTimeout) {
                activity.livenessCardFrontJson = IdgApiClient.checkCardLiveness(activity.hashFront);
            }
        } catch (InterruptedIOException e) {
            // SocketTimeoutException is a subclass of InterruptedIOException, so a read timeout
            // lands here. It flips the session-wide skip flag.
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!AppUtils.isBlank(activity.livenessCardFrontJson)) {
                livenessObject = new Gson().fromJson(activity.livenessCardFrontJson, new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType());
                // Front liveness counts only when the message is IDG-00000000, a liveness value is
                // present and fake_liveness is false. A response that lacks any one of these
                // leaves frontLivenessOk as it was.
                if ((livenessObject != null) && livenessObject.getMessage() != null
                        && livenessObject.getMessage().equals("IDG-00000000")
                        && livenessObject.getObject().getLiveness() != null
                        && !livenessObject.getObject().isFake_liveness()) {
                    activity.frontLivenessOk = true;
                }
                // Face swapping is judged independently of liveness. Either an accepted response
                // with face_swapping set, or the IDG-00010003 message on its own, raises
                // faceSwapDetected.
                if ((livenessObject != null) && livenessObject.getMessage() != null
                        && livenessObject.getMessage().equals("IDG-00000000")
                        && livenessObject.getObject() != null
                        && livenessObject.getObject().isFace_swapping()) {
                    activity.faceSwapDetected = true;
                }
                if ((livenessObject != null) && livenessObject.getMessage() != null
                        && livenessObject.getMessage().equals("IDG-00010003")) {
                    activity.faceSwapDetected = true;
                }
            }
        }
    }

    /**
     * Static wrapper so that runnables posted to workerHandler can call processOcrResult through
     * the same helper style as the other steps.
     */
    public static void runOcr(VnptIdentityActivity activity) {
        activity.processOcrResult();
    }

    /**
     * Walks SdkConfig.postCodeTypes and maps each raw place whose kind is listed and whose raw
     * text is not blank. For example, a list holding only ISSUE_PLACE and BIRTH_PLACE, with
     * birthPlaceRaw blank, maps issuePlace only. A null list maps nothing, and a duplicated entry
     * repeats its network call. It is posted right after runOcr, so the raw values are already
     * filled.
     */
    public static void mapLocations(VnptIdentityActivity activity) {
        if (SdkConfig.postCodeTypes != null) {
            for (int i = 0; i < SdkConfig.postCodeTypes.size(); i++) {
                String s = SdkConfig.postCodeTypes.get(i);
                if (!AppUtils.isBlank(s)) {
                    if (s.equals(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue())) {
                        if (!AppUtils.isBlank(activity.issuePlaceRaw)) {
                            activity.issuePlace = activity.mapPostCode(activity.issuePlaceRaw);
                        }
                    }
                    if (s.equals(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue())) {
                        if (!AppUtils.isBlank(activity.originLocationRaw)) {
                            activity.originLocation = activity.mapPostCode(activity.originLocationRaw);
                        }
                    }
                    if (s.equals(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue())) {
                        if (!AppUtils.isBlank(activity.recentLocationRaw)) {
                            activity.recentLocation = activity.mapPostCode(activity.recentLocationRaw);
                        }
                    }
                    if (s.equals(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue())) {
                        if (!AppUtils.isBlank(activity.birthPlaceRaw)) {
                            activity.birthPlace = activity.mapPostCode(activity.birthPlaceRaw);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rear counterpart of checkFrontLiveness, using hashRear, which is stored by the upload posted
     * just before it. It sets only rearLivenessOk; face swapping is not checked on this side.
     */
    public static void checkRearLiveness(VnptIdentityActivity activity) {
        BaseResultResponse<LivenessResult> livenessObject;

        try {
            if (!activity.networkTimeout) {
                activity.livenessCardRearJson = IdgApiClient.checkCardLiveness(activity.hashRear);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Kiểm tra có dữ liệu cũng như active bằng true không
            if (!AppUtils.isBlank(activity.livenessCardRearJson)) {
                livenessObject = new Gson().fromJson(activity.livenessCardRearJson, new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType());
                // Same acceptance rule as the front side: message IDG-00000000, liveness present,
                // and fake_liveness false.
                if ((livenessObject != null) && livenessObject.getMessage() != null
                        && livenessObject.getMessage().equals("IDG-00000000")
                        && livenessObject.getObject().getLiveness() != null
                        && !livenessObject.getObject().isFake_liveness()) {
                    activity.rearLivenessOk = true;
                }
            }
        }
    }

    /**
     * Stores the uploaded portrait hash in IdgApiClient.faceImage and in hashPortrait, then
     * records it in customerInfo. Any failure is swallowed, which leaves hashPortrait at its
     * previous value. The compare and mask tasks posted after this one read that value.
     */
    public static void uploadPortrait(VnptIdentityActivity activity, Bitmap bmImage) {
        try {
            if (!activity.networkTimeout) {
                IdgApiClient.faceImage = activity.hashPortrait = IdgApiClient.uploadImageFile(bmImage, "portrait");
                activity.customerInfo.setIpfs(activity.hashPortrait);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * compareFaces takes no arguments; the portrait hash was put into IdgApiClient.faceImage by
     * uploadPortrait, which is queued just before this task. compareDone becomes true on every
     * path. The face counts as a match only for an accepted message whose object msg, upper-cased,
     * equals MATCH. "match" and "Match" therefore both pass.
     */
    public static void verifyFaceMatch(VnptIdentityActivity activity) {
        boolean successCompare = false;
        // So sánh ảnh chup chân dung và mặt trên thẻ (ảnh chụp thẻ trước)
        try {
            if (!activity.networkTimeout) {
                activity.compareJson = IdgApiClient.compareFaces();
            }
            // When the call was skipped, compareJson may still be empty. Gson returns null for an
            // empty string, so the null checks below leave successCompare false.
            BaseResultResponse<CompareFaceObject> compareObject = new Gson().fromJson(activity.compareJson, new TypeToken<BaseResultResponse<CompareFaceObject>>() {}.getType());
            if (compareObject != null && compareObject.getServer_version() != null) {
                activity.serverVersion = compareObject.getServer_version();
            }
            if ((compareObject != null) && compareObject.getMessage() != null
                    && compareObject.getMessage().equals("IDG-00000000")
                    && compareObject.getObject().getMsg().toUpperCase().equals("MATCH")) {
                successCompare = true;
            }
            activity.compareDone = true;
        } catch (SocketTimeoutException e) {
            activity.networkTimeout = true;
            activity.compareDone = true;
        } catch (Exception e) {
            Log.e("IDG_Identity", "Cannot compare -> " + e);
            activity.compareDone = true;
        } finally {
            if (successCompare) {
                activity.customerInfo.setCompareSuccess(true);

                // The server version is copied into validationResult only when the faces matched.
                activity.validationResult.setVersion_server(activity.serverVersion);
            }
        }
        // The mask and liveness runnables posted after this one both require a successful compare,
        // so they never run on a failure. Marking their flags done here lets isAllDone still
        // become true.
        if (!activity.customerInfo.isCompareSuccess()) {
            activity.maskCheckDone = true;
            activity.livenessDone = true;
        }
        if (activity.isAllDone())
            activity.updateValidationCount();
    }

    public static void refreshValidation(VnptIdentityActivity activity) {
        activity.postValidationUi();
    }

    /**
     * Calls the face liveness service, then publishes the result to the presenter and, when
     * enabled, to the validation fragment. customerInfo records liveness success only when all
     * three checks pass. Example: liveness "success", eyes "yes" and blur "yes" gives no success.
     * validationResult.liveness_face still stores the raw liveness verdict alone.
     */
    public static void checkLivenessAndMask(VnptIdentityActivity activity) {
        // Kiểm tra liveness
        boolean successLiveness = false, isOpenEye = false, isBlurFace = false;

        try {
            activity.livenessJson = IdgApiClient.checkFaceLiveness();
            BaseResultResponse<LivenessResult> livenessObject = new Gson().fromJson(activity.livenessJson, new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType());
            // Each of the three readings needs an accepted IDG-00000000 message. A null object or
            // a null field throws, and the catch below treats that as a failed check.
            if ((livenessObject != null) && livenessObject.getMessage() != null
                    && livenessObject.getMessage().equals("IDG-00000000")
                    && livenessObject.getObject().getLiveness().equals("success")) {
                successLiveness = true;
            }
            if ((livenessObject != null) && livenessObject.getMessage() != null
                    && livenessObject.getMessage().equals("IDG-00000000")
                    && livenessObject.getObject().getIs_eye_open().equals("yes")) {
                isOpenEye = true;
            }
            if ((livenessObject != null) && livenessObject.getMessage() != null
                    && livenessObject.getMessage().equals("IDG-00000000")
                    && livenessObject.getObject().getBlur_face().equals("yes")) {
                isBlurFace = true;
            }
            activity.livenessDone = true;
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
            activity.livenessDone = true;
        } catch (Exception e) {
            e.printStackTrace();
            activity.livenessDone = true;
        } finally {
            if (successLiveness && isOpenEye && !isBlurFace) {
                activity.customerInfo.setLivenessSuccess(true);
            }

            if(SdkConfig.enableFaceCheck)
            {
                // With NFC enabled and no confirmed unmasked face, the presenter shows a failed
                // masked-face result instead of the liveness result. The mask task runs earlier on
                // the same worker thread, so its flag is already settled here.
                if(SdkConfig.isNfcEnabled && !activity.customerInfo.isMarkedSucess())
                {
                    activity.presenter.showMaskedFaceResult(false);
                }else{
                    activity.presenter.showLivenessResult(activity.livenessJson, activity.faceSwapDetected);
                }

                if(SdkConfig.showValidation)
                {
                    activity.validationFragment.showLivenessResult(activity.livenessJson, activity.faceSwapDetected);
                }
            }

            activity.validationResult.setLiveness_face(successLiveness);
        }

        // Kiểm tra đã làm hết các bước trên chưa
        if (activity.isAllDone())
            activity.updateValidationCount();
    }

    /**
     * Sets the shared skip flag and returns the same value, so it can be used inside an
     * expression.
     */
    public static boolean setNetworkTimeout(VnptIdentityActivity activity, boolean timeout) {
        activity.networkTimeout = timeout;
        return timeout;
    }

    /**
     * Posts UiRefreshTask to the main thread; it can be called from any thread.
     */
    public static void postUiRefresh(VnptIdentityActivity activity) {
        activity.runOnUiThread(new UiRefreshTask(activity));
    }

    /**
     * Static wrapper around openFragmentHere, which replaces the UI container synchronously.
     */
    public static void openFragment(VnptIdentityActivity activity, BaseFragment fragment) {
        activity.openFragmentHere(fragment);
    }

    /**
     * Cập nhật kết quả OCR và kiểm tra thẻ lên giao diện
     */
    public static void updateResultUi(VnptIdentityActivity activity) {
        // Does nothing until processOcrResult has set ocrDone. Every fragment update is posted
        // again through that fragment's host activity. It is skipped when the fragment has no
        // activity, for example before it is attached.
        if (activity.ocrDone) {
            activity.presenter.bindInfo(activity.ocrJson);
            OcrPresenter presenter = activity.presenter;
            boolean expireWarning = activity.expireWarning;
            if (presenter.getCameraActivity() != null) {
                presenter.getCameraActivity().runOnUiThread(new ExpireCardUpdater(presenter, expireWarning));
            }
            boolean numberCardValid = activity.numberCardValid;
            if (presenter.getCameraActivity() != null) {
                presenter.getCameraActivity().runOnUiThread(new ValidResultUpdater(presenter, numberCardValid));
            }
            // The detailed card checks reach the validation fragment only when OCR produced an
            // accepted object. The six individual checks are shown only when the card number check
            // failed, and only then is the refresher posted.
            if (SdkConfig.showValidation) {
                ValidationResultFragment validationFragment = activity.validationFragment;
                String ocrJson = activity.ocrJson;
                try {
                    if (validationFragment.getCameraActivity() != null) {
                        validationFragment.getCameraActivity().runOnUiThread(new OcrJsonUpdater(validationFragment, ocrJson));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activity.showOcrSuccess) {
                    if (validationFragment.getCameraActivity() != null) {
                        validationFragment.getCameraActivity().runOnUiThread(new ExpireCardUpdater(validationFragment, activity.expireWarning));
                    }
                    if (validationFragment.getCameraActivity() != null) {
                        validationFragment.getCameraActivity().runOnUiThread(new ValidResultUpdater(validationFragment, activity.numberCardValid));
                    }
                    // The card counts as live only if both sides passed. For passports and driver
                    // licenses, rearLivenessOk was preset, so only the front side decides.
                    boolean livenessCard = activity.isBothLivenessOk();
                    if (validationFragment.getCameraActivity() != null) {
                        validationFragment.getCameraActivity().runOnUiThread(new ValidCardUpdater(validationFragment, livenessCard));
                    }
                    if (!activity.numberCardValid) {
                        if (validationFragment.getCameraActivity() != null) {
                            validationFragment.getCameraActivity().runOnUiThread(new CardChecksUpdater(validationFragment,
                                    activity.cardColorCheck, activity.cardPhotoCheck, activity.cardFrameCheck,
                                    activity.cardCopyCheck, activity.cardFormatOk, activity.cardCleanCheck));
                        }
                        if (validationFragment.getCameraActivity() != null) {
                            validationFragment.getCameraActivity().runOnUiThread(new ValidationRefresher(validationFragment));
                        }
                    }
                }
                if (activity.hasCardResult) {
                    if (validationFragment.getCameraActivity() != null) {
                        validationFragment.getCameraActivity().runOnUiThread(new SameTypeUpdater(validationFragment, activity.sampleTypeCard));
                    }
                }
            }
            // These run directly on the calling thread rather than being posted. A failed side or
            // a detected face swap marks the card invalid even after the info was bound above.
            if (!activity.isBothLivenessOk()) {
                activity.presenter.setCardValid(false);
                activity.customerInfo.setOcrSuccess(false);
            }
            if (activity.faceSwapDetected) {
                activity.presenter.setCardValid(false);
            }
            // inputMismatch is set only when OCR returned IDG-00010003. In that case the presenter
            // is reset on its activity's UI thread.
            if (activity.inputMismatch && presenter.getCameraActivity() != null) {
                presenter.getCameraActivity().runOnUiThread(new PresenterResetTask(presenter));
            }
        }
    }

    /**
     * Cập nhật kết quả so sánh khuôn mặt lên giao diện
     */
    public static void updateCompareUi(VnptIdentityActivity activity) {
        // Pushes the raw compare response and the server version to the presenter. It is reached
        // through updateValidationCount, which posts it after the validation count.
        if (SdkConfig.enableFaceCheck) {
            OcrPresenter presenter = activity.presenter;
            String compareJson = activity.compareJson;
            if (presenter.getCameraActivity() != null) {
                presenter.getCameraActivity().runOnUiThread(new CompareJsonUpdater(presenter, compareJson));
            }
            String serverVersion = activity.serverVersion;
            if (presenter.getCameraActivity() != null) {
                presenter.getCameraActivity().runOnUiThread(new ServerVersionUpdater(presenter, serverVersion));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void initViews() {
        // The flow needs both camera and storage. If either is missing, a rationale dialog appears
        // when the system says one is due; otherwise the request is made directly. The request
        // code used here is the one onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new PermissionCallback(this));
            } else {
                ActivityCompat.requestPermissions(this, permissions, 20190);
            }
        }
        // Get fragment manager
        fragmentManager = getSupportFragmentManager();
        // One transaction adds the camera fragment and the first UI fragment and is committed
        // below. All other fragment switches go through openFragmentHere instead.
        fragmentTransaction = fragmentManager.beginTransaction();
        super.captureFragment = CaptureFragment.newInstance();
        super.captureFragment.listener = this;

        super.frontFragment = FrontCaptureFragment.newInstance();
        super.frontFragment.callback = this;

        super.rearFragment = RearCaptureFragment.newInstance();
        super.rearFragment.callback = this;

        // Only the portrait fragment for the configured version is created. The capture callbacks
        // later open portraitFragment for STANDARD and portraitFragment2 for ADVANCED, which
        // matches this choice.
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            super.portraitFragment = PortraitFragment.newInstance();
            super.portraitFragment.resultCallback = this;
            super.portraitFragment.stopListener = this;
        } else {
            super.portraitFragment2 = PortraitFragment2.newInstance();
            super.portraitFragment2.resultCallback = this;
            super.portraitFragment2.errorCallback = this;
        }


        super.presenter = OcrPresenter.newInstance();
        super.presenter.listener = this;

        super.validationFragment = ValidationResultFragment.newInstance();
        super.resultTabsFragment = ResultTabsFragment.newInstance();
        super.resultTabsFragment.listener = this;
        // The same test chooses the camera fragment here and in onFrontImagesConfirmed.
        // onImagesConfirmed chooses by SdkConfig.cameraApi instead.
        if (AppUtils.isLollipopOrLater()) {
            super.cameraFragment2 = new CameraFragment2();
            fragmentTransaction.add(R.id.cameraContainer, super.cameraFragment2);
        } else {
            super.cameraFragment = new CameraFragment();
            fragmentTransaction.add(R.id.cameraContainer, super.cameraFragment);
        }

        // With the tutorial enabled, the session starts on CaptureFragment, whose document-type
        // choice arrives in onDocumentTypeSelected. Otherwise it goes straight to front capture
        // and shows the guide for the configured type.
        if (!SdkConfig.showTutorial) {
            fragmentTransaction.add(R.id.uiContainer, super.frontFragment);
        } else {
            fragmentTransaction.add(R.id.uiContainer, super.captureFragment);
        }

        fragmentTransaction.commit();

        if (!AppUtils.isBlank(SdkConfig.customTitle)) {
            customerInfo.setTitle(SdkConfig.customTitle);
        }

        // && binds tighter than ||, so this reads (STANDARD and not debugMode) or (ADVANCED and
        // not enableSound). onPortraitCaptured tests the same pair of cases to mark face liveness
        // as done without a server call.
        if (!SdkConfig.debugMode && SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue() || !SdkConfig.enableSound && SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            SdkConfig.livenessEnabled = false;
        }


        // These document types have no rear capture, so the rear side is treated as passed from
        // the start.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            rearLivenessOk = true;
        }
        // Clears IdgApiClient's shared state before a new session starts, because the client keeps
        // hashes in static fields.
        IdgApiClient.resetState();

        if (!SdkConfig.showTutorial) {
            // Hiển thị dialog hướng dẫn chụp ảnh
            switch (SdkConfig.documentType) {
                case 1:
                    // Each case picks the guide image by language. A blank language or one that is
                    // neither of the two known values shows no guide.
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_cmt);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_cmt_en);
                    }
                    break;
                case 2:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_hochieu);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_hochieu_en);
                    }
                    break;
                case 3:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_military);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_military_en);
                    }
                    break;
                case 4:
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_bang_lai_xe);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_bang_lai_xe_en);
                    }
                    break;
                default:
                    break;
            }
        }
        // The worker thread is started last in initViews. Capture callbacks post to workerHandler,
        // which stays null until this point.
        workerThread = new HandlerThread("OkHttpBackground");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void onFrontImagesConfirmed(Bitmap preview, Bitmap captured) {
        // With enableHelp set, the preview image is kept; otherwise the captured one is. The copy
        // is taken before preview is recycled below, so frontBitmap stays usable after that.
        frontBitmap = SdkConfig.enableHelp ? preview.copy(Bitmap.Config.ARGB_8888, false) : captured.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long cardSize = ImageFileUtils.getBitmapSize(frontBitmap);
                Log.d("IDG_Identity", "font bitmap size: " + cardSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();
        preview.recycle();
        // The upload is queued before the liveness task because checkFrontLiveness sends
        // hashFront. The single worker thread runs them in this order.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hashFront = IdgApiClient.uploadFrontImage(frontBitmap);
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {

                // With the spoof check disabled, the front side passes without any request.
                if (SdkConfig.enableSpoofCheck) {
                    checkFrontLiveness(VnptIdentityActivity.this);
                } else {
                    frontLivenessOk = true;
                }
            }
        });
        // Identity and military cards continue to rear capture. Passports and driver licenses have
        // no rear side, so OCR and place mapping are queued now and the flow jumps straight to
        // face capture.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            openFragmentHere(super.rearFragment);
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    runOcr(VnptIdentityActivity.this);
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mapLocations(VnptIdentityActivity.this);
                }
            });

            setCameraPreview();

            // For STANDARD, this shows the face guide, opens PortraitFragment and returns. For
            // ADVANCED, it shows the custom video or the language guide and falls through to open
            // PortraitFragment2. Any other version returns without opening a face screen.
            if (AppUtils.isLollipopOrLater()) {
                super.cameraFragment2.openCamera(SdkConfig.cameraType);

                if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_face_standard);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_face_standard_en);
                    }
                    openFragmentHere(super.portraitFragment);
                    return;
                } else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                    if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.sessionToken)) {
                        showVideoGuide(SdkConfig.sessionToken);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showSupportGuideVi();
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showSupportGuideEn();
                    }
                } else {
                    return;
                }
            } else {
                // The legacy camera path has no openCamera here. It switches lenses instead when
                // the configured camera type is the front one.
                if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                    super.cameraFragment.switchCamera();
                }

                if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                    if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideRes(R.drawable.guide_face_standard);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideRes(R.drawable.guide_face_standard_en);
                    }
                    openFragmentHere(super.portraitFragment);
                    return;
                } else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                    if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.sessionToken)) {
                        showVideoGuide(SdkConfig.sessionToken);
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showSupportGuideVi();
                    } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showSupportGuideEn();
                    }
                } else {
                    return;
                }
            }

            openFragmentHere(super.portraitFragment2);
            markPortraitReady();
        }
    }

    @Override
    public void onImagesConfirmed(Bitmap preview, Bitmap captured) {
        // The choice between preview and captured follows the same rule as the front side. Neither
        // input is recycled here.
        if (SdkConfig.enableHelp) {
            rearBitmap = preview.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            rearBitmap = captured.copy(Bitmap.Config.ARGB_8888, false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long cardSize = ImageFileUtils.getBitmapSize(rearBitmap);
                Log.d("IDG_Identity", "rear bitmap size: " + cardSize);
            }
        }).start();

        // The rear hash goes into IdgApiClient.backImage and hashRear. It is queued before the
        // rear liveness task that sends it, and before OCR.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!networkTimeout) {
                        IdgApiClient.backImage = hashRear = IdgApiClient.uploadImageFile(rearBitmap, "rear");
                    }
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.enableSpoofCheck) {
                    checkRearLiveness(VnptIdentityActivity.this);
                } else {
                    rearLivenessOk = true;
                }
            }
        });
        // OCR is queued after both liveness tasks, so processOcrResult already sees final
        // frontLivenessOk and rearLivenessOk when it fills validationResult. Place mapping follows
        // it and reads the raw places OCR stored.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                runOcr(VnptIdentityActivity.this);
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                mapLocations(VnptIdentityActivity.this);
            }
        });

        setCameraPreview();

        // If cameraApi matches neither known value, the method returns without opening any face
        // screen.
        if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA2.getValue()) {
            super.cameraFragment2.openCamera(SdkConfig.cameraType);

            if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    showGuideRes(R.drawable.guide_face_standard);
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showGuideRes(R.drawable.guide_face_standard_en);
                }
                openFragmentHere(super.portraitFragment);
                return;
            } else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.sessionToken)) {
                    showVideoGuide(SdkConfig.sessionToken);
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    showSupportGuideVi();
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showSupportGuideEn();
                }
            } else {
                return;
            }
        } else if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                super.cameraFragment.switchCamera();
            }

            if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    showGuideRes(R.drawable.guide_face_standard);
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showGuideRes(R.drawable.guide_face_standard_en);
                }
                openFragmentHere(super.portraitFragment);
                return;
            } else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.sessionToken)) {
                    showVideoGuide(SdkConfig.sessionToken);
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    showSupportGuideVi();
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showSupportGuideEn();
                }
            } else {
                return;
            }
        } else {
            return;
        }
        openFragmentHere(super.portraitFragment2);
        markPortraitReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only on the ADVANCED portrait screen: an open dialog is dismissed when the activity
        // stops, and userClosedVideo records that so onStart can show the guide again.
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() && BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
            if (DialogUtils.currentDialog != null) {
                DialogUtils.currentDialog.dismiss();
                DialogUtils.userClosedVideo = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() && BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
            // The support guide is shown again only after a dismissal recorded by onStop, and only
            // while helpShown is false. It is the language guide, even when a custom video was
            // shown first.
            if (DialogUtils.userClosedVideo && !DialogUtils.helpShown) {
                if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    showSupportGuideVi();
                } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showSupportGuideEn();
                }
            }
        }
    }

    /**
     * Kiểm tra cả hai mặt đều liveness (ảnh chụp thẻ)
     *
     * @return trả về true - nếu liveness thành công, ngược lại trả về false
     */
    public boolean isBothLivenessOk() {
        // Both flags must be true. For an identity card with front passed and rear failed, the
        // result is false; for a passport, the preset rear flag leaves the decision to the front
        // side.
        boolean isLiveness = (frontLivenessOk && rearLivenessOk);
        Log.d("IDG_Identity", String.valueOf(isLiveness));
        return isLiveness;
    }

    @Override
    public void onPortraitCaptured(final Bitmap bmCapture, Bitmap bmFullCapture, Bitmap bmCardCapture) {
        // The copy is taken before the original is recycled, because the upload task posted below
        // reads it later on the worker thread.
        final Bitmap copy = bmCapture.copy(Bitmap.Config.ARGB_8888, false);
        bmCapture.recycle();
        faceCaptured = true;
        runOnUiThread(new ResultUiTask(this));
            // For STANDARD without debugMode, or ADVANCED without enableSound, face liveness
            // counts as done and successful with no request. The liveness runnable below uses the
            // exact opposite test, so for these two versions exactly one of the two paths applies.
            if(SdkConfig.versionType==SDKEnum.VersionSDKEnum.STANDARD.getValue() ? !SdkConfig.debugMode : SdkConfig.versionType==SDKEnum.VersionSDKEnum.ADVANCED.getValue() && !SdkConfig.enableSound)
            {
                livenessDone = true;
                customerInfo.setLivenessSuccess(true);
            }
        // Posting order matters. First the upload sets the portrait hash, then the compare reads
        // it and sets compareSuccess. After that come the validation refresh and the mask check,
        // which reads hashPortrait. Liveness comes last, and the last two tasks read
        // compareSuccess.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPortrait(VnptIdentityActivity.this, copy);
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                    verifyFaceMatch(VnptIdentityActivity.this);
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if(SdkConfig.enableFaceCheck)
                {
                    refreshValidation(VnptIdentityActivity.this);
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs only after a match; on a failed compare, verifyFaceMatch already marked
                // this check done. With NFC disabled, the face is accepted as unmasked without a
                // request.
                if (customerInfo.isCompareSuccess()) {
                    if(SdkConfig.isNfcEnabled)
                    {
                        // Kiểm tra khẩu trang trên ảnh chân dung
                        try {
                            if (!networkTimeout) {
                                maskedJson = IdgApiClient.checkMaskedFace(hashPortrait);
                            }
                            maskCheckDone = true;
                        } catch (InterruptedIOException e) {
                            networkTimeout = true;
                            maskCheckDone = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            maskCheckDone = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            maskCheckDone = true;
                        } finally {
                            try {
                                // Runs even after a failed or skipped call. An empty maskedJson
                                // parses to null, so the face stays unconfirmed. Only an accepted
                                // response whose masked value is exactly "no" confirms it.
                                BaseResultResponse<MaskedObject> maskedObject = new Gson().fromJson(maskedJson, new TypeToken<BaseResultResponse<MaskedObject>>() {}.getType());
                                if (maskedObject != null && maskedObject.getMessage() != null
                                        && maskedObject.getMessage().equals("IDG-00000000")
                                        && maskedObject.getObject() != null
                                        && !AppUtils.isBlank(maskedObject.getObject().getMasked())
                                        && maskedObject.getObject().getMasked().equals("no")) {
                                    customerInfo.setMarkedSucess(true);
                                }
                                if (SdkConfig.enableFaceCheck && SdkConfig.showValidation) {
                                    validationFragment.showMaskedFaceResult(SdkConfig.isNfcEnabled && customerInfo.isMarkedSucess());
                                }
                                validationResult.setMasked_face(SdkConfig.isNfcEnabled && customerInfo.isMarkedSucess());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Set again after parsing, so the flag is true on every path,
                            // including a parse exception caught just above.
                            maskCheckDone = true;
                        }
                        if (isAllDone()) {
                            updateValidationCount();
                        }
                    }else{
                        customerInfo.setMarkedSucess(true);
                        maskCheckDone = true;
                        if (isAllDone()) {
                            updateValidationCount();
                        }
                    }

                    if(SdkConfig.enableFaceCheck&&SdkConfig.isNfcEnabled)
                    {
                        customerInfo.isMarkedSucess();
                    }
                }
            }

        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (customerInfo.isCompareSuccess() && (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue() ? SdkConfig.debugMode : SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() && SdkConfig.enableSound)) {
                    checkLivenessAndMask(VnptIdentityActivity.this);
                }
            }
        });
        // Decoded from the stored preview file on the calling thread. sendResult includes
        // PORTRAIT_IMAGE only when this bitmap is valid.
        portraitBitmap = BitmapFactory.decodeFile(ImageFileUtils.getFilePath("portrait_preview"));
    }

    @Override
    public void onDestroy() {
        Log.d("IDG_Identity", "onDestroy");
        // quitSafely lets tasks that are already queued finish (quit, before API 18, drops them).
        // join then waits for them at most half a second, so network calls still pending do not
        // hold the UI thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            workerThread.quitSafely();
        } else {
            workerThread.quit();
        }
        try {
            workerThread.join(500);
            // The references are cleared only when join returns normally. An interrupted wait
            // leaves them set.
            workerThread = null;
            workerHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back delivers the result. Elsewhere it asks for confirmation.
        // Confirming finishes the activity without setResult, so the caller gets the default
        // canceled result.
        if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.RESULT.getValue()) {
            sendResult();
        } else {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder;
            if (AppUtils.isLollipopOrLater()) {
                alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, 16974374);
            } else {
                alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            }
            alertDialogBuilder.setTitle(R.string.str_thongBao).setMessage(R.string.back_pressed_guide_msg).setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects the denied permissions, then shows a single dialog for the first map entry and
        // stops. HashMap order is unspecified, so with both permissions denied it is not fixed
        // which one decides. If nothing was denied, nothing happens.
        if (requestCode == 20190) {
            Map<String, Integer> mPerToGrant = new HashMap<>();
            int denied = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    mPerToGrant.put(permissions[i], grantResults[i]);
                    denied++;
                }
            }
            if (denied != 0) {
                for (Map.Entry<String, Integer> entry : mPerToGrant.entrySet()) {
                    // When a rationale is due, confirming requests the same permissions again and
                    // cancelling ends the activity. Otherwise the dialog sends the user to the
                    // app's settings page and finishes.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                ActivityCompat.requestPermissions(VnptIdentityActivity.this, permissions, 20190);
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                        break;
                    } else {
                        DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission_denied), new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDocumentTypeSelected(int type) {
        // Stores the chosen type in the global SdkConfig, opens front capture and shows that
        // type's guide. An unknown type changes nothing and opens nothing, but the rear preset
        // below still checks the previous documentType.
        if (type == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
            openFragmentHere(super.frontFragment);
            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideRes(R.drawable.guide_cmt);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideRes(R.drawable.guide_cmt_en);
            }
        } else if (type == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();
            openFragmentHere(super.frontFragment);
            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideRes(R.drawable.guide_hochieu);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideRes(R.drawable.guide_hochieu_en);
            }
        } else if (type == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();
            openFragmentHere(super.frontFragment);
            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideRes(R.drawable.guide_military);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideRes(R.drawable.guide_military_en);
            }
        } else if (type == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();
            openFragmentHere(super.frontFragment);
            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideRes(R.drawable.guide_bang_lai_xe);
            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideRes(R.drawable.guide_bang_lai_xe_en);
            }
        }
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            rearLivenessOk = true;
        }
    }

    @Override
    public void onFinishRequested() {
        sendResult();
    }

    @Override
    public void onStopPreview() {
        // Switches the lens on whichever camera API is configured. A value that is neither does
        // nothing.
        if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            super.cameraFragment.switchCamera();
        } else if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA2.getValue()) {
            super.cameraFragment2.switchCamera();
        }
    }

    @Override
    public void onDone() {
        // Releases the frame lock that markPortraitReady sets. The activity passes itself as the
        // DoneCallback to showVideoDialog and VideoDialogTask.
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            super.portraitFragment2.frameLocked = false;
        }
    }

    public final void setCameraPreview() {
        // Puts the configured camera fragment into face mode before the portrait step. An
        // unrecognised cameraApi leaves the camera as it is.
        if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA2.getValue()) {
            super.cameraFragment2.setFaceMode(true);
        } else if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            super.cameraFragment.setFaceMode(true);
        }
    }

    public final String mapPostCode(String postCode) {
        // Returns "" when the call is skipped or fails. For example, after a timeout, a non-blank
        // issuePlaceRaw still leaves issuePlace as "".
        String postCodeMapped = "";
        try {
            if (!networkTimeout) {
                postCodeMapped = IdgApiClient.matchPostCode(postCode);
            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postCodeMapped;
    }

    public final void markPortraitReady() {
        // The frame is locked only when video guides are enabled; onDone unlocks it.
        if (SdkConfig.enableVideoGuide) {
            super.portraitFragment2.frameLocked = true;
        }
    }

    public final void showSupportGuideVi() {
        // TWO_ANGLES selects the two-face clip; any other multiFaceAuthMode value selects the
        // three-face clip.
        String dataFileName = SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ? "support_capture_2face" : "support_capture_3face";
        DialogUtils.showVideoDialog(this, dataFileName, this);
    }

    public final void showSupportGuideEn() {
        String dataFileName = SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ? "support_capture_2face_en" : "support_capture_3face_en";
        DialogUtils.showVideoDialog(this, dataFileName, this);
    }

    public final void showVideoGuide(String pathVideo) {
        // Shows the video only when video guides are enabled. It is posted to the UI thread
        // because the capture callbacks may call it off the main thread.
        if (SdkConfig.enableVideoGuide) {
            runOnUiThread(new VideoDialogTask(this,pathVideo,this));
        }
    }

    /**
     * Gọi OCR và xử lý dữ liệu json trả về
     */
    public final void processOcrResult() {

        // OCR success is raised as soon as the call returns, and every later failing check only
        // lowers it. When the call is skipped after a timeout, ocrJson keeps its old value and the
        // flag stays as it was.
        try {
            // build thông tin các loại giấy tờ
            if (!networkTimeout) {
                ocrJson = IdgApiClient.extractIdInfo();
                customerInfo.setOcrSuccess(true);
            }
            Gson gson = new Gson();
            // Identity and military cards share the IdentityCard model. Only this branch sets
            // hasCardResult, so the same-type result is reported only for these two types.
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                BaseResultResponse<IdentityCard> identityObject = gson.fromJson(ocrJson,
                        new TypeToken<BaseResultResponse<IdentityCard>>() {
                        }.getType());
                if (identityObject != null && identityObject.getMessage() != null && identityObject.getObject() != null && identityObject.getMessage().equals("IDG-00000000")) {
                    hasCardResult = true;
                    showOcrSuccess = true;
                    String warnCode = null;
                    // Only the first warning is examined. Any non-empty warning marks OCR as
                    // failed.
                    if (identityObject.getObject().getWarning_msg() != null && !identityObject.getObject().getWarning_msg().isEmpty())
                        warnCode = identityObject.getObject().getWarning_msg().get(0);

                    if (warnCode != null && !warnCode.isEmpty()) {
                        customerInfo.setOcrSuccess(false);
                    }
                    ocrDataPresent = true;

                    // When the number check passes, the six detailed checks are not evaluated and
                    // keep their false defaults.
                    numberCardValid = AppUtils.isTamperingLegal(ocrJson);
                    if (!numberCardValid) {
                        cardFormatOk = AppUtils.hasInvalidIdWarning(ocrJson);
                        cardCleanCheck = AppUtils.hasDeleteEditWarning(ocrJson);
                        cardColorCheck = AppUtils.hasInvalidBackground(ocrJson);
                        cardPhotoCheck = AppUtils.hasGenderMismatch(ocrJson);
                        cardFrameCheck = AppUtils.hasInvalidDob(ocrJson);
                        cardCopyCheck = AppUtils.hasPostCodeMismatch(ocrJson);
                    }

                    // Lưu các dữ liệu dạng địa điểm để xử lý sau khi ocr
                    issuePlaceRaw = identityObject.getObject().getIssuePlace();
                    originLocationRaw = identityObject.getObject().getOriginLocation();
                    recentLocationRaw = identityObject.getObject().getRecentLocation();


                } else if (identityObject != null && identityObject.getMessage() != null && identityObject.getMessage().equals("IDG-00010003") && identityObject.getErrors() != null && !identityObject.getErrors().isEmpty() && identityObject.getErrors().get(0) != null && identityObject.getErrors().get(0).equalsIgnoreCase("Dau vao mat truoc va sau khong cung loai")) {
                    sampleTypeCard = false;
                    hasCardResult = true;
                } else if ((identityObject != null) && identityObject.getMessage() != null
                        && identityObject.getMessage().equals("IDG-00010003")) {
                    faceSwapDetected = true;
                }
                // Evaluated for every IDG-00010003 response, including the same-type case handled
                // above.
                if (identityObject != null && identityObject.getMessage() != null
                        && identityObject.getMessage().equals("IDG-00010003")) {
                    inputMismatch = AppUtils.hasDobMismatch(ocrJson);
                }

            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                // The passport and license branches catch their own parse errors. Control then
                // still reaches ocrDone below. In the identity branch, a JsonParseException goes
                // to the outer catch, which also sets ocrDone.
                try {
                    BaseResultResponse<Passport> passportObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<Passport>>() {
                            }.getType());
                    if (passportObject != null && passportObject.getMessage() != null && passportObject.getObject() != null && passportObject.getMessage().equals("IDG-00000000")) {
                        showOcrSuccess = true;
                        String warnCode = null;
                        if (passportObject.getObject().getWarning_msg() != null && !passportObject.getObject().getWarning_msg().isEmpty())
                            warnCode = passportObject.getObject().getWarning_msg().get(0);

                        if (warnCode != null && !warnCode.isEmpty()) {
                            customerInfo.setOcrSuccess(false);
                        }
                        ocrDataPresent = true;

                        numberCardValid = AppUtils.isTamperingLegal(ocrJson);
                        if (!numberCardValid) {
                            cardFormatOk = AppUtils.hasInvalidIdWarning(ocrJson);
                            cardCleanCheck = AppUtils.hasDeleteEditWarning(ocrJson);
                            cardColorCheck = AppUtils.hasInvalidBackground(ocrJson);
                            cardPhotoCheck = AppUtils.hasGenderMismatch(ocrJson);
                            cardFrameCheck = AppUtils.hasInvalidDob(ocrJson);
                            cardCopyCheck = AppUtils.hasPostCodeMismatch(ocrJson);
                        }
                        // Lưu các dữ liệu dạng địa điểm để xử lý sau khi ocr
                        birthPlaceRaw = passportObject.getObject().getBirth_place();
                    } else if ((passportObject != null) && passportObject.getMessage() != null
                            && passportObject.getMessage().equals("IDG-00010003")) {
                        faceSwapDetected = true;
                    }
                    if (passportObject != null && passportObject.getMessage() != null
                            && passportObject.getMessage().equals("IDG-00010003")) {
                        inputMismatch = AppUtils.hasDobMismatch(ocrJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    BaseResultResponse<DriverLicense> driverLicenseObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<DriverLicense>>() {
                            }.getType());
                    if (driverLicenseObject != null && driverLicenseObject.getMessage() != null && driverLicenseObject.getObject() != null && driverLicenseObject.getMessage().equals("IDG-00000000")) {
                        showOcrSuccess = true;
                        String warnCode = null;
                        if (driverLicenseObject.getObject().getWarning_msg() != null && !driverLicenseObject.getObject().getWarning_msg().isEmpty())
                            warnCode = driverLicenseObject.getObject().getWarning_msg().get(0);

                        if (warnCode != null && !warnCode.isEmpty()) {
                            customerInfo.setOcrSuccess(false);
                        }
                        ocrDataPresent = true;

                        numberCardValid = AppUtils.isTamperingLegal(ocrJson);
                        if (!numberCardValid) {
                            cardFormatOk = AppUtils.hasInvalidIdWarning(ocrJson);
                            cardCleanCheck = AppUtils.hasDeleteEditWarning(ocrJson);
                            cardColorCheck = AppUtils.hasInvalidBackground(ocrJson);
                            cardPhotoCheck = AppUtils.hasGenderMismatch(ocrJson);
                            cardFrameCheck = AppUtils.hasInvalidDob(ocrJson);
                            cardCopyCheck = AppUtils.hasPostCodeMismatch(ocrJson);
                        }
                        // Lưu các dữ liệu dạng địa điểm để xử lý sau khi ocr
                        recentLocationRaw = driverLicenseObject.getObject().getRecentLocation();
                    } else if ((driverLicenseObject != null) && driverLicenseObject.getMessage() != null
                            && driverLicenseObject.getMessage().equals("IDG-00010003")) {
                        faceSwapDetected = true;
                    }
                    if (driverLicenseObject != null && driverLicenseObject.getMessage() != null
                            && driverLicenseObject.getMessage().equals("IDG-00010003")) {
                        inputMismatch = AppUtils.hasDobMismatch(ocrJson);
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            // ocrDone becomes true on every path, so isAllDone is never held back by a failed OCR.
            ocrDone = true;
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            ocrDone = true;
            e.printStackTrace();
        } catch (JSONException | JsonParseException e) {
            ocrDone = true;
            e.printStackTrace();
        } catch (IOException e) {
            ocrDone = true;
            e.printStackTrace();
        } finally {
            // Card details are filled only from an accepted OCR object. Otherwise OCR is marked
            // failed.
            if (ocrDataPresent) applyCardInfo();
            else customerInfo.setOcrSuccess(false);

            // The liveness tasks were queued ahead of OCR on the same worker thread, so both flags
            // are final by this point.
            validationResult.setLiveness_card(rearLivenessOk && frontLivenessOk);
            validationResult.setNumber_card_valid(numberCardValid);
            // Before a portrait exists, the UI is not refreshed here. The refreshValidation task
            // queued in onPortraitCaptured does it later.
            if (faceCaptured && SdkConfig.enableFaceCheck)
                postValidationUi();

            if (hasCardResult)
                validationResult.setSampe_type_card(sampleTypeCard);

            // Biên độ hiển thị dấu х đỏ hoặc dấu ✓ xanh
            validationResult.setShow_sampe_type(hasCardResult);
            validationResult.setShow_ocr_success(showOcrSuccess);
        }

        // Nếu đã xử lý hết thì cập nhật kết quả
        if (isAllDone()) {
            updateValidationCount();
        }
    }

    /**
     * Kiểm tra đã hoàn tất hết các tác vụ chưa
     */
    public final boolean isAllDone() {
        // Each task sets its own flag and then calls this. Whichever task finishes last finds all
        // four true and triggers updateValidationCount.
        return ocrDone && compareDone && livenessDone && maskCheckDone;
    }

    /**
     * Cập nhật số lượng kiểm tra lên tab kết quả
     */
    public final void updateValidationCount() {
        // The count is shown only with validation and face checks enabled after a successful
        // compare. SdkConfig.errorCode is treated here as a count out of 12 for identity and
        // military cards, and out of 11 for passports and licenses. It is clamped to that maximum:
        // 14 on an identity card shows "12/12" in green, while 9 shows "9/12" in red.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.showValidation && SdkConfig.enableFaceCheck && customerInfo.isCompareSuccess()) {
                    ResultTabsFragment tabsFragment = resultTabsFragment;
                    SpannableString text;
                    int start;
                    int end;
                    ForegroundColorSpan span;
                    if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                        if (SdkConfig.errorCode > 12) {
                            SdkConfig.errorCode = 12;
                        }
                        String title = String.format(tabsFragment.getString(R.string.title_validation_count),
                                SdkConfig.errorCode + "/12");
                        text = new SpannableString(title);
                        // Only the text after the first colon is coloured. A title without a colon
                        // makes indexOf return -1, so the span starts at 0 and covers the whole
                        // title.
                        start = title.indexOf(":") + 1;
                        end = title.length();
                        if (SdkConfig.errorCode == 12) {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_green_600));
                        } else {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_red_600));
                        }
                        text.setSpan(span, start, end, 33);
                        tabsFragment.tabLayout.getTabAt(1).setText(text);
                    } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                        if (SdkConfig.errorCode > 12) {
                            SdkConfig.errorCode = 12;
                        }
                        String title = String.format(tabsFragment.getString(R.string.title_validation_count),
                                SdkConfig.errorCode + "/12");
                        text = new SpannableString(title);
                        start = title.indexOf(":") + 1;
                        end = title.length();
                        if (SdkConfig.errorCode == 12) {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_green_600));
                        } else {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_red_600));
                        }
                        text.setSpan(span, start, end, 33);
                        tabsFragment.tabLayout.getTabAt(1).setText(text);
                    } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()
                            || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                        if (SdkConfig.errorCode > 11) {
                            SdkConfig.errorCode = 11;
                        }
                        String title = String.format(tabsFragment.getString(R.string.title_validation_count),
                                SdkConfig.errorCode + "/11");
                        text = new SpannableString(title);
                        start = title.indexOf(":") + 1;
                        end = title.length();
                        if (SdkConfig.errorCode == 11) {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_green_600));
                        } else {
                            span = new ForegroundColorSpan(tabsFragment.getResources().getColor(R.color.md_red_600));
                        }
                        text.setSpan(span, start, end, 33);
                        tabsFragment.tabLayout.getTabAt(1).setText(text);
                    }
                    // The count is reset after display, so a later session starts from zero.
                    SdkConfig.errorCode = 0;
                }
            }
        });
        // Posted whenever the count update runs, even when the count itself was skipped, so the
        // compare result still reaches the presenter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCompareUi(VnptIdentityActivity.this);
            }
        });
    }

    /**
     * Cập nhật giao diện kiểm tra
     */
    public final void postValidationUi() {
        // Called from the worker thread by processOcrResult and refreshValidation. The fragment
        // updates are therefore moved onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateResultUi(VnptIdentityActivity.this);
            }
        });
    }

    /**
     * Điền thông tin khách hàng từ kết quả OCR và kiểm tra thẻ
     */
    public final void applyCardInfo() {
        // Reached only from processOcrResult when an accepted OCR object exists. Every check here
        // can only lower OCR success, never raise it.
        if (ocrJson == null || ocrJson.isEmpty()) {
            customerInfo.setOcrSuccess(false);
        } else {
            if (!isBothLivenessOk()) {
                customerInfo.setOcrSuccess(false);
            }
            // if swap two side card is detected
            if (faceSwapDetected)
                customerInfo.setOcrSuccess(false);
            if (!numberCardValid) {
                customerInfo.setOcrSuccess(false);
            }
            // Both hashes are stored for identity and military cards; passports and licenses
            // record only the front hash.
            ExtraInfoObject extraInfoObject = new ExtraInfoObject();
            Gson gson = new Gson();
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                try {
                    BaseResultResponse<IdentityCard> identityObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<IdentityCard>>() {
                            }.getType());
                    IdentityCard cardInfo = identityObject.getObject();
                    customerInfo.setCard_id(cardInfo.getId());
                    customerInfo.setFullname(cardInfo.getName());
                    customerInfo.setDob(cardInfo.getBirthDay());
                    customerInfo.setGender(cardInfo.getGender());
                    customerInfo.setAddress(cardInfo.getRecentLocation());
                    customerInfo.setNationality(cardInfo.getNationality());
                    customerInfo.setHometown(cardInfo.getOriginLocation());
                    extraInfoObject.setHash_front(hashFront);
                    extraInfoObject.setHash_rear(hashRear);
                    customerInfo.setExtra_info(extraInfoObject);
                    // Old-style cards are judged by the back-side expiry warning and new-style
                    // cards by the general one. Any other typeId skips the expiry check.
                    if (cardInfo.getTypeId() == SDKEnum.TypeIdCardEnum.CMT.getValue()) {
                        if (!AppUtils.isBlank(cardInfo.getBack_expire_warning()) && cardInfo.getBack_expire_warning().equalsIgnoreCase("yes")) {
                            customerInfo.setOcrSuccess(false);
                            expireWarning = true;
                        }
                    } else if (cardInfo.getTypeId() == SDKEnum.TypeIdCardEnum.CCCD.getValue()) {
                        if (!AppUtils.isBlank(cardInfo.getExpire_warning()) && cardInfo.getExpire_warning().equalsIgnoreCase("yes")) {
                            customerInfo.setOcrSuccess(false);
                            expireWarning = true;
                        }
                    }
                    // The per-character ID probabilities are joined with the field probabilities.
                    // If any of them fails AppUtils.allAboveThreshold, OCR is marked failed.
                    ArrayList<Float> listProbs = (ArrayList<Float>) AppUtils.parseFloatList(cardInfo.getIdProbs());
                    listProbs.add(cardInfo.getNameProb());
                    listProbs.add(cardInfo.getBirthDayProb());
                    listProbs.add(cardInfo.getOriginLocationProb());
                    listProbs.add(cardInfo.getRecentLocationProb());
                    if (!AppUtils.allAboveThreshold(listProbs)) {
                        customerInfo.setOcrSuccess(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                try {
                    BaseResultResponse<IdentityCard> identityObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<IdentityCard>>() {
                            }.getType());
                    IdentityCard identityCard = identityObject.getObject();
                    customerInfo.setMilitary_id(identityCard.getId());
                    customerInfo.setFullname(identityCard.getName());
                    customerInfo.setDob(identityCard.getBirthDay());
                    customerInfo.setGender(identityCard.getGender());
                    customerInfo.setAddress(identityCard.getRecentLocation());
                    customerInfo.setNationality(identityCard.getNationality());
                    customerInfo.setHometown(identityCard.getOriginLocation());
                    extraInfoObject.setHash_front(hashFront);
                    extraInfoObject.setHash_rear(hashRear);
                    customerInfo.setExtra_info(extraInfoObject);
                    if (!AppUtils.isBlank(identityCard.getExpire_warning()) && identityCard.getExpire_warning().equalsIgnoreCase("yes")) {
                        customerInfo.setOcrSuccess(false);
                        expireWarning = true;
                    }
                    // Military cards add only the name probability to the ID list.
                    ArrayList<Float> listProbs = (ArrayList<Float>) AppUtils.parseFloatList(identityCard.getIdProbs());
                    listProbs.add(identityCard.getNameProb());
                    if (!AppUtils.allAboveThreshold(listProbs)) {
                        customerInfo.setOcrSuccess(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                try {
                    BaseResultResponse<Passport> passportObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<Passport>>() {
                            }.getType());
                    Passport passport = passportObject.getObject();
                    customerInfo.setCard_id(passport.getId());
                    customerInfo.setPassport_id(passport.getPassport_no());
                    customerInfo.setFullname(passport.getName());
                    customerInfo.setDob(passport.getBirth_day());
                    customerInfo.setGender(passport.getGender());
                    // Passports have no address field, so both hometown and address take the birth
                    // place.
                    customerInfo.setHometown(passport.getBirth_place());
                    customerInfo.setNationality(passport.getNationality());
                    customerInfo.setAddress(passport.getBirth_place());
                    extraInfoObject.setHash_front(hashFront);
                    customerInfo.setExtra_info(extraInfoObject);
                    if (!AppUtils.isBlank(passport.getExpire_warning()) && passport.getExpire_warning().equalsIgnoreCase("yes")) {
                        customerInfo.setOcrSuccess(false);
                        expireWarning = true;
                    }
                    ArrayList<Float> listProbs = (ArrayList<Float>) AppUtils.parseFloatList(passport.getIdProbs());
                    listProbs.add(passport.getNameProb());
                    listProbs.add(passport.getBirthDayProb());
                    if (!AppUtils.allAboveThreshold(listProbs)) {
                        customerInfo.setOcrSuccess(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    BaseResultResponse<DriverLicense> driverLicenseObject = gson.fromJson(ocrJson,
                            new TypeToken<BaseResultResponse<DriverLicense>>() {
                            }.getType());
                    DriverLicense driverLicense = driverLicenseObject.getObject();
                    customerInfo.setDriver_license_id(driverLicense.getId());
                    customerInfo.setFullname(driverLicense.getName());
                    customerInfo.setDob(driverLicense.getBirthDay());
                    customerInfo.setGender(driverLicense.getGender());
                    // Licenses fill both hometown and address from the recent location.
                    customerInfo.setHometown(driverLicense.getRecentLocation());
                    customerInfo.setNationality(driverLicense.getNationality());
                    customerInfo.setAddress(driverLicense.getRecentLocation());
                    extraInfoObject.setHash_front(hashFront);
                    customerInfo.setExtra_info(extraInfoObject);
                    if (!AppUtils.isBlank(driverLicense.getExpire_warning()) && driverLicense.getExpire_warning().equalsIgnoreCase("yes")) {
                        customerInfo.setOcrSuccess(false);
                        expireWarning = true;
                    }
                    ArrayList<Float> listProbs = (ArrayList<Float>) AppUtils.parseFloatList(driverLicense.getIdProbs());
                    listProbs.add(driverLicense.getNameProb());
                    listProbs.add(driverLicense.getBirthDayProb());
                    listProbs.add(driverLicense.getRecentLocationProb());
                    if (!AppUtils.allAboveThreshold(listProbs)) {
                        customerInfo.setOcrSuccess(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set after the branch, so an exception part way through still records any expiry
            // found before it.
            validationResult.setExpire_card(expireWarning);
        }
    }

    public final void openFragmentHere(BaseFragment fragment) {
        // Fetched lazily so that a switch requested before initViews stores the manager still
        // works.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.uiContainer, fragment);
        // commitNow runs the replacement synchronously, so the new fragment is in place when this
        // method returns.
        fragmentTransaction.commitNow();
    }

    @SuppressLint("NewApi")
    public final void sendResult() {
        Log.d("IDG_Identity", "setDataResult");
        Intent intentData = new Intent();
        intentData.putExtra("INFO_RESULT", ocrJson);
        intentData.putExtra("COMPARE_RESULT", compareJson);
        intentData.putExtra("LIVENESS_RESULT", livenessJson);
        intentData.putExtra("REGISTER_RESULT", registerJson);
        intentData.putExtra("MASKED_FACE_RESULT", maskedJson);
        intentData.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessCardFrontJson);
        intentData.putExtra("LIVENESS_CARD_REAR_RESULT", livenessCardRearJson);
        // With no connection, the extra is "no_connected". Otherwise a recorded timeout is
        // reported as "timeout" and the flag is cleared.
        if (!AppUtils.isNetworkConnected(this)) {
            intentData.putExtra("NETWORK_PROBLEM", "no_connected");
        } else {
            if (networkTimeout) {
                intentData.putExtra("NETWORK_PROBLEM", "timeout");
                networkTimeout = false;
            }
        }
        // Image paths point to the stored preview files and are added only when the bitmap is
        // valid. The rear extras apply only to identity and military cards.
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            intentData.putExtra("FRONT_IMAGE", ImageFileUtils.getFilePath("front_preview"));
            intentData.putExtra("HASH_FRONT", hashFront);
        }

        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) && !AppUtils.isBlank(hashRear)) {
            intentData.putExtra("HASH_REAR", hashRear);
        }
        if (!AppUtils.isBlank(hashPortrait)) {
            intentData.putExtra("HASH_PORTRAIT", hashPortrait);
        }
        if (!AppUtils.isBlank(hashLeftPortrait)) {
            intentData.putExtra("HASH_LEFT_PORTRAIT", hashLeftPortrait);
        }
        if (!AppUtils.isBlank(hashRightPortrait)) {
            intentData.putExtra("HASH_RIGHT_PORTRAIT", hashRightPortrait);
        }

        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) && !AppUtils.isBitmapInvalid(rearBitmap)) {
            intentData.putExtra("REAR_IMAGE", ImageFileUtils.getFilePath("rear_preview"));
        }
        if (!AppUtils.isBitmapInvalid(portraitBitmap)) {
            intentData.putExtra("PORTRAIT_IMAGE", ImageFileUtils.getFilePath("portrait_preview"));
        }
        // Place results are always added, as "" for kinds that were not mapped or whose mapping
        // failed.
        intentData.putExtra("ISSUE_PLACE_RESULT", issuePlace);
        intentData.putExtra("ORIGIN_LOCATION_RESULT", originLocation);
        intentData.putExtra("RECENT_LOCATION_RESULT", recentLocation);
        intentData.putExtra("BIRTH_PLACE_RESULT", birthPlace);
        intentData.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);
        // ValidationResult Information
        String responseValidation = new Gson().toJson(validationResult);
        if (!AppUtils.isBlank(responseValidation)) {
            intentData.putExtra("VALIDATION_RESULT", responseValidation);
        }
        // RequestBody information
        String requestBody = new Gson().toJson(BaseOcrActivity.requestBodies);
        if (!AppUtils.isBlank(requestBody)) {
            intentData.putExtra("REQUEST_BODY_RESULT", requestBody);
        }
        setResult(RESULT_OK, intentData);
        finish();
    }

    public final void showGuideRes(final int resId) {
        // Image guides are also gated by enableVideoGuide. The dialog runnable is run on the main
        // thread because callers include worker-side callbacks.
        if (SdkConfig.enableVideoGuide) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new HelpDialogRunnable(VnptIdentityActivity.this, resId).run();
                }
            });
        }
    }
}
