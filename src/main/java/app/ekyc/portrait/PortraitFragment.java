/*
 * Drives the portrait capture screen. onCreateView binds the views, styles them from SdkConfig and
 * enters PORTRAIT mode, and setMode then switches between the live camera layout and the
 * PORTRAIT_STOP result layout. When SdkConfig.isRecording is set, a LiveFaceTask polls camera
 * frames on a worker thread and crops them to the static BaseOcrActivity.previewCropRect band. It
 * then posts button enable or disable updates back to the UI thread. The fragment and task share
 * captureStopped, currentFrame and livePreviewEnabled. Pause and destroy cancel the task, resume
 * restarts it, and Next hands the captured bitmap to resultCallback.
 */
package app.ekyc.portrait;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;
import com.telviren.idg.sdk.view.CircleBoderView;
import com.telviren.idg.sdk.view.CircleBorderBlueView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.AppUtils;
import app.idg.ui.SdkConfig;
import app.idg.face.FaceDetector;
import app.common.image.ImageFileUtils;

public class PortraitFragment extends BaseFragment {
    /**
     * setMode writes this, and onResume reads it to decide whether to restart detection.
     */
    public PortraitMode mode = PortraitMode.PORTRAIT;

    public ImageView imgBottomBackground;
    public TextView tvDescription, tvTitle, tvGuideBottom, tvGuideTop, textRepeat;


    public TextView tvShowDialogSupport = null;
    public CircleImageView imgCapturedCircle;
    public ImageButton btnCapture, btnSwitchCamera;
    public LinearLayout llTradeMark, btnList, guideLayout, btnNext, btnRepeat, llTradeMarkStop;

    public RelativeLayout viewCameraResult ,rlBottomBackground ;
    public LinearLayout blendedLayout;
    public Button btnForceExit;
    public CircleBoderView circleRedView;
    public CircleBorderBlueView circleBlueView;
    /**
     * capturedPortrait is filled by saveCapturedPortrait and handed on by Next; recycleBitmaps
     * frees both on Repeat and in onDestroy.
     */
    public Bitmap capturedPortrait, cropPortrait;

    public PortraitFragment.LiveFaceTask liveFaceTask = null;
    /**
     * Starts true; onPause sets it false, and while it is false onResume restarts the live task.
     */
    public boolean livePreviewEnabled = true;
    public PortraitFragment.ResultCallback resultCallback;
    public PortraitFragment.StopListener stopListener;
    /**
     * When true, PORTRAIT mode empties the top guide text right after setting it.
     */
    public boolean manualGuideShown = false;
    /**
     * volatile so the worker's spin-wait sees a frame written by another thread, such as the UI
     * thread on pre-Lollipop devices.
     */
    public volatile Bitmap currentFrame = null;
    /**
     * Loop flag for LiveFaceTask; once true, the worker loop ends after its current pass.
     */
    public boolean captureStopped = false;
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A tap within a second of the last accepted one is ignored.
            if (PortraitFragment.this.isDoubleClick()) return;
            int id = v.getId();
            if (id == R.id.btnNext) {
                // Writes cropPortrait to the portrait_preview file, then passes capturedPortrait
                // with two null extra images; resultCallback must have been set before Next is
                // tapped.
                ImageFileUtils.saveBitmap(PortraitFragment.this.cropPortrait, "portrait_preview");
                PortraitFragment.this.resultCallback.onPortraitCaptured(PortraitFragment.this.capturedPortrait, null, null);
            } else if (id == R.id.btnRepeat) {
                // Frees the old bitmaps before going back to PORTRAIT mode, which restarts live
                // detection when recording.
                PortraitFragment.this.recycleBitmaps();
                PortraitFragment.this.setMode(PortraitFragment.PortraitMode.PORTRAIT);
            }

        }
    };

    public static PortraitFragment newInstance() {
        // The arguments are an empty Bundle; the code shown configures itself from SdkConfig
        // instead.
        Bundle args = new Bundle();
        PortraitFragment fragment = new PortraitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_portrait_basic, container, false);
        // Publishes the PORTRAIT state in the static field shared with the other fragments.
        currentUiState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();
        blendedLayout = view.findViewById(R.id.blendedLayoutForPortrait);
        tvGuideTop = view.findViewById(R.id.tvGuideTop);
        btnForceExit = view.findViewById(R.id.btnForceExit);
        tvGuideBottom = view.findViewById(R.id.tvGuideBottom);
        btnCapture = view.findViewById(R.id.btnCapture);
        // bringToFront draws the capture and next buttons above overlapping siblings in their
        // parents.
        btnCapture.bringToFront();
        btnSwitchCamera = view.findViewById(R.id.btnSwitchCamera);
        llTradeMark = view.findViewById(R.id.llTradeMark);
        btnList = view.findViewById(R.id.btnList);
        guideLayout = view.findViewById(R.id.guideLayout);
        viewCameraResult = view.findViewById(R.id.viewCameraResult);
        btnRepeat = view.findViewById(R.id.btnRepeat);
        imgCapturedCircle = view.findViewById(R.id.imgCapturedCircle);
        tvDescription = view.findViewById(R.id.tv_description);
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.bringToFront();
        tvTitle = view.findViewById(R.id.text);
        textRepeat = view.findViewById(R.id.textRepeat);
        llTradeMarkStop = view.findViewById(R.id.llTradeMarkStop);
        circleRedView = view.findViewById(R.id.imgCircleRed);
        circleBlueView = view.findViewById(R.id.imgCircleBlue);
        tvShowDialogSupport = view.findViewById(R.id.tvShowDialogSupport);
        imgBottomBackground = view.findViewById(R.id.imgBottomBackground);
        rlBottomBackground = view.findViewById(R.id.rlBottomBackground);

        // Below API 24 the bottom background image is hidden and its container made transparent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imgBottomBackground.setVisibility(View.GONE);
            rlBottomBackground.setBackgroundResource(R.color.transparent);
        }

        // retryCount and captureCount are used here as ARGB color ints. An int is negative only
        // when its alpha byte is 0x80 or more, so an opaque color such as 0xFF00AA00 passes, while
        // 0 or a low-alpha value keeps the default styling.
        if (SdkConfig.useCustomBackground && SdkConfig.retryCount < 0 && SdkConfig.captureCount < 0) {
            ((GradientDrawable) btnNext.getBackground()).setColor(SdkConfig.retryCount);
            int textColor = SdkConfig.captureCount;
            tvTitle.setTextColor(textColor);
            textRepeat.setTextColor(textColor);
            // jpegQuality and height give both trademark views their size in dp, converted to
            // pixels.
            llTradeMark.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            llTradeMark.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
            llTradeMarkStop.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            llTradeMarkStop.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
        }

        // The trademark views show while enableLogging is false; otherwise they are INVISIBLE, not
        // GONE, so they still take up their space.
        if (!SdkConfig.enableLogging) {
            llTradeMark.setVisibility(View.VISIBLE);
            llTradeMarkStop.setVisibility(View.VISIBLE);
            // A background from assets is loaded only when custom styling is on and transactionId
            // is not blank.
            if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.transactionId)) {
                AppUtils.loadBackgroundFromAssets(llTradeMark, getActivity(), SdkConfig.transactionId);
                AppUtils.loadBackgroundFromAssets(llTradeMarkStop, getActivity(), SdkConfig.transactionId);
            }
        } else {
            llTradeMark.setVisibility(View.INVISIBLE);
            llTradeMarkStop.setVisibility(View.INVISIBLE);
        }
        // setMode repeats this choice when it enters PORTRAIT.
        if (SdkConfig.isRecording) {
            circleRedView.setVisibility(View.VISIBLE);
        } else {
            circleRedView.setVisibility(View.GONE);
        }
        // This must run after every view above is bound, since setMode touches most of them; it
        // also raises brightness and, when recording, schedules the first LiveFaceTask.
        this.setMode(PortraitFragment.PortraitMode.PORTRAIT);
        this.btnCapture.setOnClickListener(new CaptureClickListener(this));
        this.tvShowDialogSupport.setOnClickListener(new GuideClickListener(this));
        this.btnForceExit.setOnClickListener(new ForceExitClickListener(this));
        this.btnSwitchCamera.setOnClickListener(new RetryClickListener(this));
        // Next and Repeat share one listener that branches on the view id.
        this.btnNext.setOnClickListener(this.buttonClickListener);
        this.btnRepeat.setOnClickListener(this.buttonClickListener);
        return view;
    }

    public void saveCapturedPortrait(Bitmap portrait) {
        // Round-trips the bitmap through the temp file and keeps an immutable ARGB_8888 copy. It
        // recycles both the argument and the loaded bitmap, so the caller must not use portrait
        // afterwards.
        ImageFileUtils.saveBitmap(portrait, "temp");
        String path = ImageFileUtils.getFilePath("temp");
        Bitmap loaded = ImageFileUtils.loadBitmap(new File(path));
        this.capturedPortrait = loaded.copy(android.graphics.Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        loaded.recycle();
    }

    @Override
    public void onResume() {
        // The first resume finds livePreviewEnabled still true and relies on the delayed start
        // posted by setMode. After a pause, this starts a fresh task if the screen is still in
        // PORTRAIT mode and recording.
        if (!this.livePreviewEnabled && this.mode == PortraitFragment.PortraitMode.PORTRAIT && SdkConfig.isRecording) {
            this.liveFaceTask = new PortraitFragment.LiveFaceTask();
            this.liveFaceTask.execute(new Void[0]);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        this.livePreviewEnabled = false;
        // onResume starts a new task, so the running one ends here.
        if (this.liveFaceTask != null && this.liveFaceTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.liveFaceTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // cancel(true) sets the flag the worker loop checks on each pass, and the bitmaps are
        // freed after that.
        if (this.liveFaceTask != null && this.liveFaceTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.liveFaceTask.cancel(true);
        }

        this.recycleBitmaps();
        super.onDestroy();
    }

    /**
     * PORTRAIT is the live camera layout; PORTRAIT_STOP shows the captured result with Next and
     * Repeat.
     */
    public enum PortraitMode {
        PORTRAIT, PORTRAIT_STOP;

        private PortraitMode() {
        }
    }

    public final void recycleBitmaps() {
        // Each bitmap is recycled only when AppUtils.isBitmapInvalid reports it usable; the fields
        // keep their references afterwards.
        if (!AppUtils.isBitmapInvalid(this.capturedPortrait)) {
            this.capturedPortrait.recycle();
        }
        if (!AppUtils.isBitmapInvalid(this.cropPortrait)) {
            this.cropPortrait.recycle();
        }
    }

    public final void setMode(PortraitMode newMode) {
        this.mode = newMode;
        switch (newMode) {
            case PORTRAIT_STOP:
                // Leaving the camera layout puts the window brightness back to the value saved by
                // raiseScreenBrightness.
                this.restoreScreenBrightness();
                this.tvGuideBottom.setText("");
                this.btnSwitchCamera.setVisibility(View.GONE);
                this.btnCapture.setVisibility(View.GONE);
                this.btnForceExit.setVisibility(View.GONE);
                this.blendedLayout.setVisibility(View.GONE);
                this.tvShowDialogSupport.setVisibility(View.GONE);
                ((TextView) this.btnNext.findViewById(R.id.text)).setText(R.string.ekyc_complete);
                // The description and repeat texts are HTML string resources, parsed in compact
                // mode from API 24 and with the one-argument call before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.tvDescription.setText(Html.fromHtml(getString(R.string.portrait_description), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    this.tvDescription.setText(Html.fromHtml(getString(R.string.portrait_description)));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.textRepeat.setText(Html.fromHtml(getString(R.string.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    this.textRepeat.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                }
                // The result views are shown only in this mode, and PORTRAIT hides them again.
                this.btnList.setVisibility(View.VISIBLE);
                this.imgCapturedCircle.setVisibility(View.VISIBLE);
                this.viewCameraResult.setVisibility(View.VISIBLE);
                break;
            case PORTRAIT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.tvGuideBottom.setText(Html.fromHtml(getString(R.string.portrait_guide_bottom_manual), Html.FROM_HTML_MODE_COMPACT));
                    this.tvGuideTop.setText(Html.fromHtml(getString(R.string.str_anh_chan_dung), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    this.tvGuideBottom.setText(Html.fromHtml(getString(R.string.portrait_guide_bottom_manual)));
                    this.tvGuideTop.setText(Html.fromHtml(getString(R.string.str_anh_chan_dung)));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.tvShowDialogSupport.setText(Html.fromHtml(getString(R.string.ekyc_support), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    this.tvShowDialogSupport.setText(Html.fromHtml(getString(R.string.ekyc_support)));
                }
                this.tvShowDialogSupport.setVisibility(View.VISIBLE);
                // Overrides the top guide that was just set.
                if (this.manualGuideShown) {
                    this.tvGuideTop.setText("");
                }
                this.btnForceExit.setVisibility(View.VISIBLE);
                this.blendedLayout.setVisibility(View.VISIBLE);
                this.guideLayout.setVisibility(View.VISIBLE);
                // btnSwitchCamera, wired to RetryClickListener, is shown only when the liveness
                // check is skipped.
                if (!SdkConfig.skipLivenessCheck) {
                    this.btnSwitchCamera.setVisibility(View.GONE);
                } else {
                    this.btnSwitchCamera.setVisibility(View.VISIBLE);
                }
                // Shown here, then hidden again below when recording, where the red circle and
                // live detection take its place.
                this.btnCapture.setVisibility(View.VISIBLE);
                this.btnList.setVisibility(View.GONE);
                this.viewCameraResult.setVisibility(View.GONE);
                if (SdkConfig.isRecording) {
                    // The old task is cancelled before a new one is scheduled, so only the new
                    // task keeps polling once the old loop sees its cancel flag.
                    if (this.liveFaceTask != null && this.liveFaceTask.getStatus() != AsyncTask.Status.FINISHED) {
                        this.liveFaceTask.cancel(true);
                    }
                    // Restart live face detection after a short delay, unless the screen was left
                    // meanwhile (onResume restarts it then).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!PortraitFragment.this.isResumed()) return;
                            PortraitFragment.this.liveFaceTask = new PortraitFragment.LiveFaceTask();
                            PortraitFragment.this.liveFaceTask.execute(new Void[0]);
                        }
                    }, 1000L);
                    this.circleRedView.setVisibility(View.VISIBLE);
                    this.btnCapture.setVisibility(View.GONE);
                } else {
                    this.circleRedView.setVisibility(View.GONE);
                    this.btnCapture.setVisibility(View.VISIBLE);
                }
                // Runs on every entry to PORTRAIT, first saving the current system brightness.
                this.raiseScreenBrightness();
                break;
        }
    }

    public interface StopListener {
        void onStopPreview();
    }

    /**
     * Receives the result when Next is tapped; this fragment always passes null for the second and
     * third images.
     */
    public interface ResultCallback {
        void onPortraitCaptured(Bitmap portrait, Bitmap secondImage, Bitmap thirdImage);
    }

    /**
     * Static setters that return the value they store, so a caller can set a flag and test it in
     * one expression.
     */
    public static boolean setCaptureStopped(PortraitFragment frag, boolean stopped) {
        frag.captureStopped = stopped;
        return stopped;
    }

    public static boolean setLivePreviewEnabled(PortraitFragment frag, boolean enabled) {
        frag.livePreviewEnabled = enabled;
        return enabled;
    }

    /**
     * Does nothing when the host is not a BaseOcrActivity or the fragment is detached; otherwise
     * the update is posted to the UI thread, because the worker thread must not touch views.
     */
    public static void postButtonsEnabled(final PortraitFragment frag, final boolean enable) {
        if(frag.getCameraActivity() != null){
            frag.getCameraActivity().runOnUiThread(new CaptureButtonUpdater(frag, enable));
        }
    }

    /**
     * Runs on a worker thread and loops until captureStopped becomes true or the task is
     * cancelled. Each pass grabs a camera frame, crops it to the shared crop band and finds the
     * largest face. The buttons are enabled only while that face has stayed in place over recent
     * frames and faces straight ahead.
     */
    @SuppressLint("StaticFieldLeak")
    public class LiveFaceTask extends AsyncTask<Void, String, Void> {
        /**
         * Recent stable face boxes in crop-band coordinates, oldest first, holding at most three.
         */
        public ArrayList<int[]> faceBoxes;
        /**
         * Head pose the stable face must match; onPreExecute sets it to STRAIGHT on each run.
         */
        public FaceDetector.FaceAction direction;
        public boolean faceMatched = false;
        /**
         * The enclosing fragment, used for the shared flags, the frame and the host lookups.
         */
        public final PortraitFragment owner;


        public LiveFaceTask() {
            this.owner = PortraitFragment.this;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, resetting the history and the match
            // state and disabling the buttons until a stable face is found.
            super.onPreExecute();
            Log.d("IDGPortraitBasic", "onPreExecute");
            this.faceBoxes = new ArrayList<>();
            PortraitFragment.postButtonsEnabled(this.owner, false);
            this.direction = FaceDetector.FaceAction.STRAIGHT;
            PortraitFragment.setCaptureStopped(this.owner, false);
            this.faceMatched = false;
        }

        @Override
        public Void doInBackground(Void... params) {
            Log.d("IDGPortraitBasic", "live face start");

            // captureStopped or cancel(true) ends this loop. onPreExecute sets captureStopped to
            // false at the start of every run.
            while (!this.owner.captureStopped && !isCancelled()) {
                // Cleared first so the spin-wait below ends only on a frame delivered during this
                // pass.
                this.owner.currentFrame = null;
                if (this.owner.getCameraActivity() != null) {
                    // From Lollipop on, the worker reads the preview frame directly from
                    // cameraFragment2; older versions fetch it through a FrameUiRunnable on the UI
                    // thread.
                    if (AppUtils.isLollipopOrLater()) {
                        if (this.owner.getCameraActivity() != null && this.owner.getCameraActivity().cameraFragment2 != null) {
                            this.owner.currentFrame = this.owner.getCameraActivity().cameraFragment2.getPreviewFrame();
                        }
                    } else {
                        this.owner.getCameraActivity().runOnUiThread(new FrameUiRunnable(this));
                    }
                } else {
                    // Without a BaseOcrActivity host the task cancels itself, and the loop ends at
                    // the next condition check.
                    cancel(true);
                }
                if (AppUtils.isLollipopOrLater()) {
                    // A missing frame here cancels the whole task, so the loop ends after this
                    // pass instead of retrying.
                    if (this.owner.currentFrame == null) {
                        cancel(true);
                    }
                } else {
                    // Wait until the UI thread has delivered a frame, or the task is cancelled
                    while (this.owner.currentFrame == null && !isCancelled()) {
                    }
                }
                // When cropBounds[0] is zero, or there is no frame (the task was cancelled then),
                // the pass is skipped without detection, and the loop tries again with the next
                // frame.
                if (BaseOcrActivity.previewCropRect[0] == 0 || this.owner.currentFrame == null) {
                    continue;
                }
                // Clamp the crop bounds to the frame size
                if (this.owner.currentFrame != null && (this.owner.currentFrame.getWidth() < BaseOcrActivity.previewCropRect[0] || BaseOcrActivity.previewCropRect[0] <= 0)) {
                    BaseOcrActivity.previewCropRect[0] = this.owner.currentFrame.getWidth();
                }
                if (this.owner.currentFrame != null && (this.owner.currentFrame.getHeight() < BaseOcrActivity.previewCropRect[3] || BaseOcrActivity.previewCropRect[3] <= BaseOcrActivity.previewCropRect[2])) {
                    BaseOcrActivity.previewCropRect[3] = this.owner.currentFrame.getHeight();
                }
                Bitmap cropFrame = Bitmap.createBitmap(this.owner.currentFrame, 0, BaseOcrActivity.previewCropRect[2], BaseOcrActivity.previewCropRect[0], BaseOcrActivity.previewCropRect[3] - BaseOcrActivity.previewCropRect[2]);
                // Only the crop band is searched; the crop is recycled at once, since only the
                // returned box ints are kept.
                FaceDetector.FaceInfo info = FaceDetector.detectLargestFace(cropFrame);
                cropFrame.recycle();
                boolean validCropFrame = false;
                if (info != null) {
                    // Boxes are [left, top, right, bottom] with inclusive edges, hence the +1 in
                    // every width and height.
                    int[] newBox = info.getBoxInts();
                    // Smallest intersection-over-union between the new box and the recent boxes
                    float minIOU = 1.0F;

                    // With an empty history the loop does not run and minIOU stays 1.0, so the
                    // first face after a clear is accepted at once. Example: old [0,0,99,99] and
                    // new [10,0,109,99] overlap 90x100 = 9000 pixels, out of 10000 + 10000 - 9000
                    // = 11000, an IoU of about 0.82.
                    for (int i = 0; i < this.faceBoxes.size(); ++i) {
                        int[] faceBox = this.faceBoxes.get(i);
                        int left = Math.max(faceBox[0], newBox[0]);
                        int top = Math.max(faceBox[1], newBox[1]);
                        int right = Math.min(faceBox[2], newBox[2]);
                        int bottom = Math.min(faceBox[3], newBox[3]);
                        int overlap = Math.max(0, right - left + 1) * Math.max(0, bottom - top + 1);
                        float iou = ((float) overlap) / (float) ((faceBox[2] - faceBox[0] + 1) * (faceBox[3] - faceBox[1] + 1) + (newBox[2] - newBox[0] + 1) * (newBox[3] - newBox[1] + 1) - overlap);
                        if (iou < minIOU) {
                            minIOU = iou;
                        }
                    }

                    // The face is stable when it overlaps all of the last boxes enough
                    boolean historyCleared = true;
                    // Above 0.5 against every stored box, the new box is appended, with the oldest
                    // dropped once three are held. Otherwise the history is emptied and this pass
                    // counts as unstable.
                    if (minIOU > 0.5F) {
                        if (this.faceBoxes.size() == 3) {
                            this.faceBoxes.remove(0);
                        }

                        this.faceBoxes.add(newBox);
                        historyCleared = false;
                    } else {
                        this.faceBoxes.clear();
                    }

                    if (!historyCleared) {
                        validCropFrame = true;
                    }
                }

                // A stable face is then tested against direction (STRAIGHT, set in onPreExecute),
                // and the buttons are enabled only when it matches.
                if (validCropFrame) {
                    // faceMatched is kept on the task as well as posted, and continue skips the
                    // disable below.
                    this.faceMatched = FaceDetector.isFaceAction(info, this.direction);
                    PortraitFragment.postButtonsEnabled(this.owner, this.faceMatched);
                    continue;
                }

                // Reached when no face was found or the face moved, so the buttons stay disabled
                // for this pass.
                PortraitFragment.postButtonsEnabled(this.owner, false);
            }
            Log.d("IDGPortraitBasic", "live face end");
            return null;
        }
    }
}
