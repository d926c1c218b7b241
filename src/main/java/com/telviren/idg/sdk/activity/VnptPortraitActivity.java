/*
 * Runs the face-capture step of an identity check: it sets up the camera and guide UI, takes the
 * captured portrait, sends it through a chain of server checks and returns their results to the
 * caller as an Intent. initViews reads the customer data, asks for camera and storage permissions,
 * adds a camera fragment and starts a background HandlerThread. onCameraReady then adds the
 * portrait UI fragment once. onPortraitCaptured posts three network tasks to that single thread,
 * which runs them in order; they share the public result strings, the pass flags in customerInfo
 * and networkTimeout. The static helpers take the activity as a parameter and write into it, and
 * finishWithResult packs the outcome into the result Intent and closes the activity.
 */
package com.telviren.idg.sdk.activity;

import app.common.image.ImageFileUtils;
import app.ekyc.sdk.core.activity.BaseOcrActivity;
import ekyc.face.sdk.core.activity.FinishCheckRunnable;
import ekyc.face.sdk.core.activity.PermissionRunnable;
import ekyc.face.sdk.core.activity.ShowErrorRunnable;
import ekyc.face.sdk.core.activity.ShowGuideImageRunnable;
import ekyc.face.sdk.core.activity.ShowGuideRunnable;
import ekyc.face.sdk.core.activity.ShowProcessRunnable;
import ekyc.face.sdk.core.activity.ShowResultRunnable;
import app.ekyc.portrait.BaseFragment;
import app.ekyc.portrait.CameraFragment;
import app.ekyc.portrait.CameraFragment2;
import ekyc.face.sdk.core.fragment.CameraListener;
import app.ekyc.portrait.PortraitFragment;
import app.ekyc.portrait.PortraitFragment2;
import app.idcard.api.IdgApiClient;
import app.idg.ui.AppUtils;
import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;
import app.idg.ui.VideoDialogTask;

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
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.MaskedObject;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the callback target for the portrait fragment (result, stop), the camera fragment
 * (ready) and the guide dialog (done), so every event of this step comes back to this activity.
 */
public class VnptPortraitActivity extends BaseOcrActivity implements PortraitFragment.ResultCallback,
        CameraListener,
        PortraitFragment.StopListener,
        DialogUtils.DoneCallback{

    /**
     * Order matters: initViews checks index 0 and index 1 separately, and passes the whole array
     * to requestPermissions, so a new entry needs its own check as well.
     */
    public String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public ProgressDialog progressDialog;
    /**
     * Raw server responses are kept as strings. Each stays empty when its call is skipped or
     * fails, and finishWithResult passes them out unparsed.
     */
    public String encodeResult = "";
    public String compareResult = "";
    public String livenessResult = "";
    public Bitmap portraitImage;
    /**
     * Set by any helper that gets an InterruptedIOException. Once it is true, the liveness,
     * masked, compare, verify and register helpers skip their network call. finishWithResult
     * reports the flag and then clears it.
     */
    public boolean networkTimeout = false;
    public String registerResult = "";
    /**
     * Holds the pass flags that gate registration. initViews may replace it with the caller's JSON
     * and pre-set flags for checks the configuration turns off.
     */
    public CustomerInformation customerInfo = new CustomerInformation();
    /**
     * Server hash of the uploaded portrait. The masked-face check sends it, so it must be set
     * before that task runs.
     */
    public String portraitHash = "";
    /**
     * A single thread runs every network task in the order the tasks are posted. initViews creates
     * it and onDestroy stops it.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public String maskedResult = "";
    /**
     * Guards onCameraReady so the UI fragment is added only once, even if the camera reports ready
     * again.
     */
    public boolean cameraStarted = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void initViews() {
        // Reset here so that the next onCameraReady adds the UI fragment after this setup.
        cameraStarted = false;
        Intent intent = getIntent();
        String customerInformationStr = intent.getStringExtra("CUSTOMER_INFO");
        Gson gson = new Gson();
        // Without the extra, the default empty CustomerInformation is kept.
        if (!AppUtils.isBlank(customerInformationStr)) {
            this.customerInfo = gson.fromJson(customerInformationStr, CustomerInformation.class);
        }

        // When a check will not run, its flag is pre-set to true so the all-passed test in
        // onPortraitCaptured does not fail on it. onPortraitCaptured applies the same conditions
        // again.
        if (!SdkConfig.isLivenessPassed) {
            this.customerInfo.setCompareSuccess(true);
        }

        if (!SdkConfig.enableSound && SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            this.customerInfo.setLivenessSuccess(true);
        }

        if (!SdkConfig.debugMode && SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            this.customerInfo.setLivenessSuccess(true);
        }

        // Scanning a card turns on registration, which changes both the gating after capture and
        // the extras sent back. This writes the shared SdkConfig, so the change outlasts this
        // activity.
        if (SdkConfig.isCardScanned) {
            SdkConfig.enableAutoCrop = true;
        }

        // A missing grant of either permission starts the request flow. The setup below goes on
        // without waiting for the user's answer.
        final int permissionResult = ContextCompat.checkSelfPermission(this, this.permissions[0]);
        final int permissionResult1 = ContextCompat.checkSelfPermission(this, this.permissions[1]);

        if ((permissionResult != PackageManager.PERMISSION_GRANTED) || (permissionResult1 != PackageManager.PERMISSION_GRANTED)) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    this.permissions[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    this.permissions[1])) {
            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
                final String message = getResources().getString(R.string.request_permission);
                final String title = getResources().getString(R.string.title_request_permission);
                // PermissionRunnable receives this activity. Every request in this class uses code
                // 20190, which is the only code onRequestPermissionsResult acts on.
                DialogUtils.showConfirmDialog(VnptPortraitActivity.this, title, message, new PermissionRunnable(this));
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        this.permissions,
                        20190);
            }
        }

        // The camera goes into cameraContainer now. The portrait UI is added to uiContainer later,
        // once the camera calls onCameraReady.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Lollipop and later get CameraFragment2, older devices CameraFragment. onCameraReady and
        // onStopPreview choose between the two by SdkConfig.cameraApi instead, so that setting
        // must name the fragment created here, or the field they use is null.
        if (AppUtils.isLollipopOrLater()) {
            this.cameraFragment2 = new CameraFragment2();
            this.cameraFragment2.listener = this;

            // cameraFacing is set to 1 only when the front camera is configured; otherwise the
            // fragment keeps its default.
            if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                this.cameraFragment2.cameraFacing = 1;
            }

            fragmentTransaction.add(R.id.cameraContainer, this.cameraFragment2);
        }
        else {
            this.cameraFragment = new CameraFragment();
            this.cameraFragment.listener = this;

            if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                this.cameraFragment.cameraFacing = 1;
            }

            fragmentTransaction.add(R.id.cameraContainer, this.cameraFragment);
        }



        fragmentTransaction.commit();

        // Show guide / video
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (!AppUtils.isBlank(SdkConfig.language) &&
                    SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                int drawable = R.drawable.guide_face_standard;

                if (SdkConfig.enableVideoGuide) {
                    runOnUiThread(new ShowGuideImageRunnable(VnptPortraitActivity.this, drawable));
                }
            }
            else if (!AppUtils.isBlank(SdkConfig.language) &&
                    SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                int drawable = R.drawable.guide_face_standard_en;

                if (SdkConfig.enableVideoGuide) {
                    runOnUiThread(new ShowGuideImageRunnable(VnptPortraitActivity.this, drawable));
                }
            }
        }
        else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()){

            if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.sessionToken)) {
                String customVideoName = SdkConfig.sessionToken;

                if (SdkConfig.enableVideoGuide) {
                    runOnUiThread(new VideoDialogTask(VnptPortraitActivity.this, customVideoName, this));
                }
            } else if (!AppUtils.isBlank(SdkConfig.language) &&
                    SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                String videoName = "";
                // Example: TWO_ANGLES in Vietnamese gives support_capture_2face, and any other
                // mode gives the 3face video. The English branch adds the _en suffix.
                if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                    videoName = "support_capture_2face";
                } else {
                    videoName = "support_capture_3face";
                }

                DialogUtils.showVideoDialog(this, videoName, this);
            } else if (!AppUtils.isBlank(SdkConfig.language) &&
                    SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {

                String videoName = "";
                if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                    videoName = "support_capture_2face_en";
                } else {
                    videoName = "support_capture_3face_en";
                }

                DialogUtils.showVideoDialog(this, videoName, this);
            }
        }

        // Runs before the background thread exists, so it happens before any upload task uses the
        // client.
        IdgApiClient.resetState();

        // The handler is bound to this thread's looper, so each Runnable posted to it runs on this
        // one thread in post order. onPortraitCaptured depends on that order.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

    }

    /**
     * Back does not leave at once; it asks for confirmation. Only the positive button finishes the
     * activity, and it does so without going through finishWithResult.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder;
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Denied permissions are gathered into perms. If none were denied, nothing happens and
        // setup continues as it is.
        if (requestCode == 20190) {
            Map<String, Integer> perms = new HashMap<>();
            // Collect the denied permissions
            int numOfPermission = 0;
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];

                if (result == PackageManager.PERMISSION_DENIED) {
                    perms.put(permission[i], grantResults[i]);
                    numOfPermission++;
                }
            }

            // Only the first denied permission decides which dialog is shown
            Iterator<Map.Entry<String, Integer>> iterator = perms.entrySet().iterator();
            if (numOfPermission != 0 && iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                // If the system still allows a rationale, confirming requests the same permissions
                // again with the same code, so this method runs again. Cancelling finishes the
                // activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        entry.getKey())) {
                    final String message = getResources().getString(R.string.request_permission);
                    final String title = getResources().getString(R.string.title_request_permission);
                    DialogUtils.showConfirmDialog(VnptPortraitActivity.this, title, message, new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(VnptPortraitActivity.this,
                                    permission,
                                    20190);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });

                } else {
                    // In this branch the system will not show the prompt again. Confirming opens
                    // this app's settings page and finishes the activity, so the user must grant
                    // the permission there and start over.
                    final String message = getResources().getString(R.string.request_permission_denied);
                    final String title = getResources().getString(R.string.title_request_permission);
                    DialogUtils.showConfirmDialog(VnptPortraitActivity.this, title, message, new DialogUtils.ConfirmCallback() {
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

                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // In the ADVANCED portrait state, an open guide dialog is dismissed when the activity
        // stops. userClosedVideo records this so that onStart can show the dialog again.
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
                if (DialogUtils.currentDialog != null) {
                    DialogUtils.currentDialog.dismiss();
                    DialogUtils.userClosedVideo = true;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
                // The dialog is reopened only when it was closed this way and the help has not
                // been shown. Only the built-in language videos are replayed here, not the
                // session-token video.
                if (DialogUtils.userClosedVideo && !DialogUtils.helpShown) {
                    if (!AppUtils.isBlank(SdkConfig.language) &&
                            SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        String videoName = "";
                        if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                            videoName = "support_capture_2face";
                        } else {
                            videoName = "support_capture_3face";
                        }

                        DialogUtils.showVideoDialog(this, videoName, this);
                    } else if (!AppUtils.isBlank(SdkConfig.language) &&
                            SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {

                        String videoName = "";
                        if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                            videoName = "support_capture_2face_en";
                        } else {
                            videoName = "support_capture_3face_en";
                        }

                        DialogUtils.showVideoDialog(this, videoName, this);
                    }
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // quitSafely lets tasks that are already queued finish before the looper stops (quit,
        // before API 18, drops them). join then waits for the thread at most half a second, so
        // network calls still running do not hold the UI thread, and the references are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            backgroundThread.quitSafely();
        } else {
            backgroundThread.quit();
        }
        try {
            backgroundThread.join(500);
            // The fields are cleared only when join returns normally; after an interrupt they keep
            // their values.
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPortraitCaptured(Bitmap portrait, Bitmap left, Bitmap right) {
        // The copy is taken before recycle because a recycled bitmap can no longer be used, so the
        // caller must not touch portrait after this call. left and right are not used here.
        final Bitmap preview = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();

        runOnUiThread(new ShowGuideRunnable(VnptPortraitActivity.this));

        // All three tasks go to the one HandlerThread and run one after another. The upload sets
        // portraitHash before the masked check sends it, and the masked flag is final before the
        // third task tests it.
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPortrait(VnptPortraitActivity.this, preview);
            }
        });

        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                // Without NFC, the masked-face check is skipped and counted as passed.
                if (SdkConfig.isNfcEnabled) {
                    checkMaskedResult(VnptPortraitActivity.this);
                } else {
                    customerInfo.setMarkedSucess(true);
                }
            }
        });

        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same conditions as initViews: liveness runs for ADVANCED with sound on, or for
                // STANDARD in debug mode; otherwise it counts as passed. Compare runs only when
                // isLivenessPassed is set.
                if ((SdkConfig.enableSound && SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue())
                    || ( SdkConfig.debugMode && SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue())) {
                    checkLiveness(VnptPortraitActivity.this);
                }
                else {
                    customerInfo.setLivenessSuccess(true);
                }

                if (SdkConfig.isLivenessPassed) {
                    checkCompare(VnptPortraitActivity.this);
                }
                else {
                    customerInfo.setCompareSuccess(true);
                }
                // Registration needs auto-crop plus all three flags. Example: auto-crop is on,
                // compare gives MATCH and liveness gives success, but the masked response is not
                // no. The masked flag then stays false, so there is no registration, and the
                // activity finishes here unless face verification is on.
                if (SdkConfig.enableAutoCrop &&
                        customerInfo.isCompareSuccess() &&
                        customerInfo.isLivenessSuccess() &&
                        customerInfo.isMarkedSucess())
                {
                    registerFaceImage(VnptPortraitActivity.this);
                }
                else {
                    // When face verification is on, this branch does not finish; encodeFace below
                    // runs instead and posts its own runnable.
                    if (!SdkConfig.isFaceVerified) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This runnable is already on the main thread, so runOnUiThread
                                // inside dismissProgress runs ShowResultRunnable at once, before
                                // finishWithResult builds the Intent.
                                dismissProgress(VnptPortraitActivity.this);
                                finishWithResult(VnptPortraitActivity.this);
                            }
                        });
                    }
                }

                // When both registration and verification are on, this runs after registration.
                // encodeFace skips its call if an earlier step timed out.
                if (SdkConfig.isFaceVerified) {
                    encodeFace(VnptPortraitActivity.this);
                }
            }
        });

        // Runs on the calling thread right after posting, without waiting for the tasks.
        // decodeFile returns null when the file is missing or cannot be decoded; finishWithResult
        // later tests this bitmap.
        portraitImage = BitmapFactory.decodeFile(ImageFileUtils.getFilePath("portrait_preview"));

    }

    /**
     * The camera fragment calls this through CameraListener. The cameraStarted flag makes the body
     * run only once.
     */
    public void onCameraReady() {
        if (!cameraStarted) {
            Log.d("IDG_PortraitActivity", "onCameraReady");
            fragmentTransaction = fragmentManager.beginTransaction();
            BaseFragment fragment;

            // STANDARD uses PortraitFragment with result and stop callbacks, and ADVANCED uses
            // PortraitFragment2 with result and error callbacks, all pointing back here. Any other
            // versionType adds no fragment, but the transaction still commits and cameraStarted is
            // still set.
            if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                this.portraitFragment = PortraitFragment.newInstance();
                fragment = this.portraitFragment;
                this.portraitFragment.resultCallback = this;
                this.portraitFragment.stopListener = this;

                fragmentTransaction.add(R.id.uiContainer, fragment);
            }
            else if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                portraitFragment2 = PortraitFragment2.newInstance();
                fragment = this.portraitFragment2;
                this.portraitFragment2.resultCallback = this;
                this.portraitFragment2.errorCallback = this;

                fragmentTransaction.add(R.id.uiContainer, fragment);
            }

            // The preview starts on the fragment that cameraApi selects, which must be the one
            // initViews created.
            if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA2.getValue()) {
                cameraFragment2.setPreviewRunning(true);
            } else if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA1.getValue()) {
                cameraFragment.setPreviewRunning(true);
            }

            cameraStarted = true;

            fragmentTransaction.commit();

            // frameLocked is set only when a guide video is enabled. onDone clears it when the
            // video dialog reports back.
            if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                if (SdkConfig.enableVideoGuide) {
                    if (this.portraitFragment2 != null) {
                        this.portraitFragment2.frameLocked = true;
                    }
                }
            }
        }
    }

    /**
     * Called through PortraitFragment.StopListener. Like onCameraReady, it picks the camera
     * fragment by cameraApi.
     */
    @Override
    public void onStopPreview() {
        if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            this.cameraFragment.stopPreview();
        } else if (SdkConfig.cameraApi == SDKEnum.CameraEnum.CAMERA2.getValue()) {
            this.cameraFragment2.stopPreview();
        }
    }

    /**
     * The null check covers the dialog finishing before onCameraReady has created
     * PortraitFragment2.
     */
    @Override
    public void onDone() {
        if (SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (this.portraitFragment2 != null) {
                this.portraitFragment2.frameLocked = false;
            }
        }
    }

    /**
     * Runs on the background thread. On success the hash is stored in three places:
     * IdgApiClient.faceImage, portraitHash and the customer's ipfs field. A timeout sets
     * networkTimeout. Any other failure leaves portraitHash empty, and the later tasks still run.
     */
    public static void uploadPortrait(VnptPortraitActivity vnptPortraitActivity, Bitmap portrait) {
        try {
            String hashFace = IdgApiClient.uploadImageFile(portrait, "portrait");
            IdgApiClient.faceImage = hashFace;

            vnptPortraitActivity.portraitHash = hashFace;
            vnptPortraitActivity.customerInfo.setIpfs(hashFace);
        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped after a timeout, which leaves livenessResult empty and the flag unchanged. The flag
     * becomes true only when the message equals the success code and the object's liveness is
     * success; any other answer leaves it as it was.
     */
    public static void checkLiveness(VnptPortraitActivity vnptPortraitActivity) {
        try
        {
            if (!vnptPortraitActivity.networkTimeout) {
                vnptPortraitActivity.livenessResult = IdgApiClient.checkFaceLiveness();
                BaseResultResponse livenessResultResponse = (new Gson()).fromJson(vnptPortraitActivity.livenessResult, new TypeToken<BaseResultResponse<LivenessResult>>() {}.getType());
                if (livenessResultResponse != null) {
                    if (livenessResultResponse.getMessage() != null && livenessResultResponse.getMessage().equals("IDG-00000000")) {
                        if (((LivenessResult)livenessResultResponse.getObject()).getLiveness().equals("success")) {
                            vnptPortraitActivity.customerInfo.setLivenessSuccess(true);
                        }
                    }
                }
            }
        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The parse sits in finally, so it also runs after a timeout or a failed call, using whatever
     * maskedResult holds. With the empty default, Gson returns null and the flag stays false. Only
     * a success message with masked equal to no sets the flag.
     */
    public static void checkMaskedResult(VnptPortraitActivity vnptPortraitActivity) {
        try {
            if (!vnptPortraitActivity.networkTimeout) {
                vnptPortraitActivity.maskedResult = IdgApiClient.checkMaskedFace(vnptPortraitActivity.portraitHash);
            }


        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                BaseResultResponse maskedResultResponse = (new Gson()).fromJson(vnptPortraitActivity.maskedResult, new TypeToken<BaseResultResponse<MaskedObject>>() {}.getType());
                if (maskedResultResponse != null && maskedResultResponse.getMessage() != null && maskedResultResponse.getMessage().equals("IDG-00000000") && maskedResultResponse.getObject() != null) {
                    if (!AppUtils.isBlank(((MaskedObject)maskedResultResponse.getObject()).getMasked()) && ((MaskedObject)maskedResultResponse.getObject()).getMasked().equals("no")) {
                        vnptPortraitActivity.customerInfo.setMarkedSucess(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Compares the uploaded face with the image at SdkConfig.imageFilePath. The parse runs even
     * when the call was skipped, and an empty compareResult parses to null. The MATCH test ignores
     * case, so match or Match also pass.
     */
    public static void checkCompare(VnptPortraitActivity vnptPortraitActivity) {
        try {
            if (!vnptPortraitActivity.networkTimeout) {
                vnptPortraitActivity.compareResult = IdgApiClient.compareFaceWith(SdkConfig.imageFilePath);
            }

            BaseResultResponse compareResultResponse = (new Gson()).fromJson(vnptPortraitActivity.compareResult, new TypeToken<BaseResultResponse<CompareFaceObject>>() {}.getType());
            if (compareResultResponse != null && compareResultResponse.getMessage() != null && compareResultResponse.getMessage().equals("IDG-00000000")) {
                if (((CompareFaceObject)compareResultResponse.getObject()).getMsg().toUpperCase().equals("MATCH")) {
                    vnptPortraitActivity.customerInfo.setCompareSuccess(true);
                }
            }
        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Whatever the outcome, ShowProcessRunnable is posted to the main thread when compare
            // is on and auto-crop is off.
            if (SdkConfig.isLivenessPassed && !SdkConfig.enableAutoCrop) {
                vnptPortraitActivity.runOnUiThread(new ShowProcessRunnable(vnptPortraitActivity));
            }
        }
    }

    /**
     * ShowErrorRunnable is posted in finally, so it follows every call, whether it succeeded,
     * failed or was skipped. encodeResult stays empty unless verifyFace returned.
     */
    public static void encodeFace(VnptPortraitActivity vnptPortraitActivity) {
        try {
            if (!vnptPortraitActivity.networkTimeout) {
                vnptPortraitActivity.encodeResult = IdgApiClient.verifyFace();
            }
        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            vnptPortraitActivity.runOnUiThread(new ShowErrorRunnable(vnptPortraitActivity));
        }
    }

    // Registers the customer's face once every check has passed
    private static void registerFaceImage(VnptPortraitActivity vnptPortraitActivity) {
        // The masked flag is checked again here as well as in the caller. FinishCheckRunnable is
        // posted in finally, so the main thread is told even when the call is skipped or fails.
        try {
            if (vnptPortraitActivity.customerInfo.isMarkedSucess() && !vnptPortraitActivity.networkTimeout) {
                vnptPortraitActivity.registerResult = IdgApiClient.addFace(vnptPortraitActivity.customerInfo);
            }
        } catch (InterruptedIOException e) {
            vnptPortraitActivity.networkTimeout = true;
            Log.d("IDG_PortraitActivity", "timeout addFace");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            vnptPortraitActivity.runOnUiThread(new FinishCheckRunnable(vnptPortraitActivity));
        }
    }

    public static void dismissProgress(VnptPortraitActivity vnptPortraitActivity) {
        // Called from the main thread, runOnUiThread runs ShowResultRunnable at once instead of
        // queueing it.
        vnptPortraitActivity.runOnUiThread(new ShowResultRunnable(vnptPortraitActivity));
    }

    public static void finishWithResult(VnptPortraitActivity vnptPortraitActivity) {
        // Each extra is added only when its step was configured to run, so a skipped step has no
        // extra, while a failed one has an empty or unsuccessful response. Example: STANDARD
        // without debug, compare on, no auto-crop and no verify gives COMPARE_RESULT,
        // MASKED_FACE_RESULT and DOCUMENT_TYPE, plus the network, image and hash extras when their
        // tests pass.
        Intent intent = new Intent();
        if (SdkConfig.isLivenessPassed) {
            intent.putExtra("COMPARE_RESULT", vnptPortraitActivity.compareResult);
        }

        if (SdkConfig.enableSound && SdkConfig.versionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            intent.putExtra("LIVENESS_RESULT", vnptPortraitActivity.livenessResult);
        }

        if (SdkConfig.debugMode && SdkConfig.versionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            intent.putExtra("LIVENESS_RESULT", vnptPortraitActivity.livenessResult);
        }

        if (SdkConfig.isFaceVerified) {
            intent.putExtra("ENCODE_RESULT", vnptPortraitActivity.encodeResult);
        }

        if (SdkConfig.enableAutoCrop) {
            intent.putExtra("REGISTER_RESULT", vnptPortraitActivity.registerResult);
        }

        // Always added, even when NFC is off and the check was skipped; in that case it holds the
        // empty default.
        intent.putExtra("MASKED_FACE_RESULT", vnptPortraitActivity.maskedResult);


        // A missing connection is reported instead of a timeout. The timeout flag is cleared here
        // so that it is reported only once.
        if (!AppUtils.isNetworkConnected(vnptPortraitActivity)) {
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (vnptPortraitActivity.networkTimeout) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            vnptPortraitActivity.networkTimeout = false;
        }

        if (!AppUtils.isBitmapInvalid(vnptPortraitActivity.portraitImage)) {
            // The file path is returned, not the bitmap, and only when the decoded preview passes
            // the validity check.
            intent.putExtra("PORTRAIT_IMAGE", ImageFileUtils.getFilePath("portrait_preview"));
        }

        if (!AppUtils.isBlank(vnptPortraitActivity.portraitHash)) {
            intent.putExtra("HASH_PORTRAIT", vnptPortraitActivity.portraitHash);
        }

        intent.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);

        // RESULT_OK is set for every outcome; failures show only in the extras.
        vnptPortraitActivity.setResult(RESULT_OK, intent);
        vnptPortraitActivity.finish();
    }
}
