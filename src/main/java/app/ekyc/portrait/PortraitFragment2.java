/*
 * Runs a live face-pose capture screen. A background AsyncTask pulls camera preview frames from
 * the host camera activity and crops each one with the shared BaseOcrActivity.previewCropRect. It
 * finds the largest face and checks that the face box stays steady over recent frames. Each time
 * the expected pose matches, it publishes a step to the UI thread, which animates the circular
 * progress bar and updates the guides through showGuideStep. A steady straight face with progress
 * at 85 or more asks the camera to capture. setState switches between the live PORTRAIT view,
 * which starts a new task after one second, and the PORTRAIT_STOP result view, while onPause and
 * onResume stop and restart the task.
 */
package app.ekyc.portrait;

import android.animation.ValueAnimator;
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

import com.airbnb.lottie.LottieAnimationView;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.AppUtils;
import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;
import app.idg.face.FaceDetector;
import app.common.image.ImageFileUtils;

@SuppressLint("NewApi")
public class PortraitFragment2 extends BaseFragment {

    /**
     * The portrait result: written by loadCapturedBitmap, handed on by the Next button, and
     * recycled by releaseBitmaps.
     */
    public Bitmap portraitBitmap;

    /**
     * Saved as "portrait_preview" when Next is pressed, and recycled by releaseBitmaps.
     */
    public Bitmap previewBitmap;

    /**
     * PORTRAIT is the live pose-checking view; PORTRAIT_STOP is the result view with Next and
     * Repeat.
     */
    public enum ViewState {
        PORTRAIT,
        PORTRAIT_STOP,
    }

    /**
     * Written only by setState; onResume reads it so the task restarts only on the live view.
     */
    public ViewState state = ViewState.PORTRAIT;

    // UI components
    public LinearLayout blendedLayout;

    /**
     * Its progress runs from 0 to 100. It is driven by the tasks' animators, and doInBackground
     * reads it against the capture threshold of 85.
     */
    public CircleProgressBar progressBar;

    public ImageView faceImage;

    public LinearLayout guideLayout;

    public TextView guideTopText;

    public Button forceExitButton;

    public ImageView faceSupportImage;

    public ImageView supportDotImage;

    public TextView guideBottomText;

    public ImageButton switchCameraButton;

    public LinearLayout listButton;

    public LinearLayout tradeMarkLayout;

    public TextView supportDialogText;

    public ImageView bottomBackgroundImage;

    public RelativeLayout bottomBackgroundLayout;

    public RelativeLayout cameraResultView;

    public LinearLayout repeatLayout;

    public CircleImageView capturedCircleImage;

    public TextView descriptionText;

    public LinearLayout nextLayout;

    public TextView nextText;

    public TextView repeatText;

    public LinearLayout tradeMarkStopLayout;

    public LottieAnimationView supportFaceAnimation;
    public LottieAnimationView scanAnimation;
    public LottieAnimationView faceLeftAnimation;
    public LottieAnimationView faceRightAnimation;
    public ImageView faceStraightImage;

    /**
     * Passed with portraitBitmap and sideBitmap to resultCallback on Next; not recycled by
     * releaseBitmaps.
     */
    public Bitmap fullBitmap;

    public Bitmap sideBitmap;

    /**
     * Cleared by onPause, so onResume can tell a return to the screen from the first show, whose
     * task comes from setState instead.
     */
    public boolean isActive = true;

    /**
     * Only the task that matches SdkConfig.multiFaceAuthMode is created and cancelled; the other
     * field stays as it was.
     */
    public LiveFaceTask liveFaceTask;
    public LiveFaceTwoAnglesTask liveFaceTwoAnglesTask;

    /**
     * Arguments are an empty Bundle; the fragment takes no parameters.
     */
    public static PortraitFragment2 newInstance() {
        Bundle args = new Bundle();
        PortraitFragment2 fragment = new PortraitFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives portrait, side and full bitmaps when the user confirms with Next.
     */
    public PortraitFragment.ResultCallback resultCallback;

    public PortraitFragment.StopListener errorCallback;

    /**
     * current image frame
     */
    public volatile Bitmap currentFrame = null;

    /**
     * While true, both live-face loops skip frame reading; captureListener.onDone sets it back to
     * false.
     */
    public volatile boolean frameLocked = false;

    /**
     * Record which guide animation is currently set up, so showGuideStep restarts the Lottie arrow
     * only when the step changes.
     */
    public boolean rightTurnShown = false;
    public boolean leftTurnShown = false;
    public boolean straightShown = false;

    /**
     * Shows the guide for a pose: 1 turns left, 2 turns right, any other value looks straight.
     */
    public static void showGuideStep(PortraitFragment2 fragment, Integer step) {
        // step is unboxed here, so a null step throws NullPointerException. Text is built from the
        // same format string with the turn word; FROM_HTML_MODE_COMPACT needs API 24, so older
        // devices use the one-argument fromHtml.
        if (step.intValue() == 1) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.turn_left)), Html.FROM_HTML_MODE_COMPACT));
            } else {
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.turn_left))));
            }

            // reset calls this with step 2 on every unsteady frame, so the flag keeps a repeated
            // call from restarting the animation each time; only the text and static images are
            // set again.
            if (!fragment.leftTurnShown) {
                fragment.faceLeftAnimation.setVisibility(View.VISIBLE);
                fragment.faceRightAnimation.setVisibility(View.INVISIBLE);
                fragment.faceStraightImage.setVisibility(View.GONE);
                fragment.supportFaceAnimation.cancelAnimation();
                fragment.supportFaceAnimation.setAnimation(R.raw.ekyc_arrow_left);
                fragment.supportFaceAnimation.playAnimation();
            }
            // Step 1 uses the same support image in both auth modes, because two-angle mode never
            // asks for a left turn.
            fragment.faceSupportImage.setImageResource(R.drawable.img_face_support_left_v3);
            fragment.faceImage.setImageResource(R.drawable.ic_trai);

            // update flags
            fragment.leftTurnShown = true;
            fragment.rightTurnShown = false;
            fragment.straightShown = false;
        } else if (step.intValue() == 2) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.turn_right)), Html.FROM_HTML_MODE_COMPACT));
            } else {
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.turn_right))));
            }

            if (!fragment.rightTurnShown) {
                fragment.faceLeftAnimation.setVisibility(View.INVISIBLE);
                fragment.faceRightAnimation.setVisibility(View.VISIBLE);
                fragment.faceStraightImage.setVisibility(View.GONE);
                fragment.supportFaceAnimation.cancelAnimation();
                fragment.supportFaceAnimation.setAnimation(R.raw.ekyc_arrow_right);
                fragment.supportFaceAnimation.playAnimation();
            }
            // In TWO_ANGLES mode the v2 support images are used, otherwise v3; for example step 2
            // in TWO_ANGLES shows img_face_support_right_v2.
            if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                fragment.faceSupportImage.setImageResource(R.drawable.img_face_support_right_v2);
            } else {
                fragment.faceSupportImage.setImageResource(R.drawable.img_face_support_right_v3);
            }
            fragment.faceImage.setImageResource(R.drawable.ic_phai);

            // update flags
            fragment.leftTurnShown = false;
            fragment.rightTurnShown = true;
            fragment.straightShown = false;
        } else {
            // Any step other than 1 or 2, such as the 0 passed as the next step for the straight
            // pose, shows the straight guide.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.show_central)), Html.FROM_HTML_MODE_COMPACT));
            } else {
                fragment.guideBottomText.setText(Html.fromHtml(fragment.getString(R.string.guide_for_capturing_portrain,fragment.getString(R.string.show_central))));
            }

            if (!fragment.straightShown) {
                fragment.faceLeftAnimation.setVisibility(View.GONE);
                fragment.faceRightAnimation.setVisibility(View.GONE);
                fragment.faceStraightImage.setVisibility(View.VISIBLE);
                fragment.supportFaceAnimation.cancelAnimation();
                fragment.supportFaceAnimation.setAnimation(R.raw.ekyc_arrow_straight);
                fragment.supportFaceAnimation.playAnimation();
            }
            if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                fragment.faceSupportImage.setImageResource(R.drawable.img_face_support_straight_v2);
            } else {
                fragment.faceSupportImage.setImageResource(R.drawable.img_face_support_straight_v3);
            }
            fragment.faceImage.setImageResource(R.drawable.ic_giua);

            // update flags
            fragment.leftTurnShown = false;
            fragment.rightTurnShown = false;
            fragment.straightShown = true;
        }
    }

    /**
     * Async task that checks camera frames for the right, left and straight face poses.
     */
    public class LiveFaceTask extends AsyncTask<Void, String, Void> {
        /**
         * Up to three recent steady face boxes, each [left, top, right, bottom]. reset replaces
         * the list and a jumping face clears it.
         */
        public ArrayList<int[]> frameHistory;
        /**
         * Pose the next steady face must match; reset sets it to TURN_RIGHT.
         */
        public FaceDetector.FaceAction currentTurn;
        /**
         * volatile because the UI thread writes it in reset while the background loop reads it in
         * its condition.
         */
        public volatile boolean done = false;
        /**
         * Set once a pose's progress step has been published, so each pose starts a single
         * animation until reset clears it.
         */
        public boolean turnPrompted = false;
        /**
         * Set on the background thread when capture is requested and cleared by reset on the UI
         * thread, hence volatile.
         */
        public volatile boolean captured = false;
        public boolean matched = false;
        /**
         * The animator for the current pose segment, kept so reset can cancel it before it
         * finishes.
         */
        public ValueAnimator progressAnimator;
        /**
         * The enclosing fragment, whose frame, frame lock and progress bar the loop reads.
         */
        public final PortraitFragment2 owner;

        public LiveFaceTask() {
            owner = PortraitFragment2.this;
        }

        /**
         * onPreExecute runs on the UI thread before doInBackground, so reset can safely touch
         * views here and the loop starts from the right-turn pose.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("IDG_PortraitAdvan", "onPreExecute");
            reset();
        }

        /**
         * Runs on the UI thread with the single string published by doInBackground: "reset", a
         * pose name, or "capture".
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            if (values[0].equals("reset")) {
                reset();
            } else if (values[0].equals("right") || values[0].equals("left") || values[0].equals("straight")) {
                // For a pose, the progress bar is animated over that pose's segment. The listeners
                // get this task, the published values, the guide step to show next and the pose to
                // expect next.
                int from, to;
                int nextStep;
                FaceDetector.FaceAction nextTurn;
                long duration;
                // The segments fill 0 to 100 in order. "right" runs 0 to 34 in 1 s, then guide
                // step 1 (left) and TURN_LEFT. "left" runs 34 to 67 in 1 s, then step 0 (straight)
                // and STRAIGHT. "straight" runs 67 to 100 in 3 s.
                if (values[0].equals("right")) {
                    from = 0;
                    to = 34;
                    nextStep = 1;
                    nextTurn = FaceDetector.FaceAction.TURN_LEFT;
                    duration = 1000L;
                } else if (values[0].equals("left")) {
                    from = 34;
                    to = 67;
                    nextStep = 0;
                    nextTurn = FaceDetector.FaceAction.STRAIGHT;
                    duration = 1000L;
                } else {
                    from = 67;
                    to = 100;
                    nextStep = 0;
                    nextTurn = FaceDetector.FaceAction.STRAIGHT;
                    duration = 3000L;
                }
                progressAnimator = ValueAnimator.ofInt(from, to);
                progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
                progressAnimator.addListener(new ProgressEndListener(this, values, nextStep, nextTurn));
                progressAnimator.setDuration(duration);
                progressAnimator.start();
            } else if (values[0].equals("capture")) {
                // Capture goes to cameraFragment2 on Lollipop and later, otherwise to
                // cameraFragment, the same split used for reading frames. Nothing happens if the
                // activity is gone.
                if (getCameraActivity() != null) {
                    if (AppUtils.isLollipopOrLater()) {
                        getCameraActivity().cameraFragment2.capture(true);
                    } else {
                        getCameraActivity().cameraFragment.capture(true);
                    }
                }
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the AsyncTask worker thread. It reaches views only through publishProgress,
         * apart from reading the progress bar value for the capture check.
         */
        @SuppressLint("WrongThread")
        @Override
        public Void doInBackground(Void... params) {
            Log.d("IDG_PortraitAdvan", "live face start");

            // The loop ends once both done and captured are true, or the task is cancelled.
            while ((!done || !captured) && !isCancelled()) {
                // After a capture is requested, and while frameLocked is set, the loop goes round
                // without reading frames. captured stays true until reset.
                if (captured || owner.frameLocked) {
                    continue;
                }
                // Clearing the frame first means a null afterwards means no new frame arrived. The
                // pre-Lollipop wait below relies on this to notice the frame the UI thread
                // delivers.
                owner.currentFrame = null;

                // On Lollipop and later the frame is read straight from cameraFragment2 on this
                // thread. The activity is checked again in case it went away in between.
                if (getCameraActivity() != null) {

                    if (AppUtils.isLollipopOrLater()) {
                        if (getCameraActivity() != null && getCameraActivity().cameraFragment2 != null) {
                            owner.currentFrame = getCameraActivity().cameraFragment2.getPreviewFrame();
                        }

                    } else {
                        getCameraActivity().runOnUiThread(new FrameCaptureRunnable(this));
                    }
                } else {
                    // With no host activity there is no camera to read, so the task cancels
                    // itself. The null frame then skips the iteration and the loop condition ends
                    // the task.
                    this.cancel(true);
                }
                // On Lollipop and later a missing preview frame also cancels the task, and
                // onResume or setState starts a new one later.
                if (AppUtils.isLollipopOrLater()) {
                    if (owner.currentFrame == null) {
                        this.cancel(true);
                    }
                } else {
                    // Before Lollipop the frame is read on the UI thread by the posted runnable.
                    // This loop holds the background thread until currentFrame becomes non-null
                    // or the task is cancelled.
                    while (owner.currentFrame == null && !isCancelled()) {
                        // wait for the UI thread to deliver the frame
                    }
                }

                // previewCropRect is read as [0] crop width, [2] crop top and [3] crop bottom,
                // with x fixed at 0. A zero width means the crop is not known yet, so the frame is
                // skipped, as is a missing frame (the task was cancelled then). For a 720x1280
                // frame with [0]=720, [2]=160 and [3]=1120, the crop is 720x960 starting at y=160.
                if (BaseOcrActivity.previewCropRect[0] == 0 || owner.currentFrame == null) {
                    continue;
                }
                // Keeps the crop inside the frame width. The write goes to the static array, so
                // the clamp lasts for later frames. For example, a 640-wide frame with [0]=720
                // sets [0] to 640.
                if (owner.currentFrame != null && (owner.currentFrame.getWidth() < BaseOcrActivity.previewCropRect[0] || BaseOcrActivity.previewCropRect[0] <= 0)) {
                    BaseOcrActivity.previewCropRect[0] = owner.currentFrame.getWidth();
                }
                // Clamps the crop bottom to the frame height, and also resets it when bottom is
                // not below top. For example, a 720x900 frame with [2]=160 and [3]=1120 sets [3]
                // to 900, giving a crop 740 high.
                if (owner.currentFrame != null && (owner.currentFrame.getHeight() < BaseOcrActivity.previewCropRect[3] || BaseOcrActivity.previewCropRect[3] <= BaseOcrActivity.previewCropRect[2])) {
                    BaseOcrActivity.previewCropRect[3] = owner.currentFrame.getHeight();
                }
                // Crops from x=0 and y=[2], with width [0] and height [3]-[2].
                Bitmap temp = Bitmap.createBitmap(owner.currentFrame, 0, BaseOcrActivity.previewCropRect[2], BaseOcrActivity.previewCropRect[0], BaseOcrActivity.previewCropRect[3] - BaseOcrActivity.previewCropRect[2]);
                FaceDetector.FaceInfo faceInfo = FaceDetector.detectLargestFace(temp);

                // A new crop is made for every frame, so it is recycled as soon as detection
                // returns, freeing its pixels before the next frame.
                temp.recycle();

                boolean isBoxSimilar = true;
                if (faceInfo != null) {
                    // The box is taken as inclusive pixel corners [left, top, right, bottom],
                    // which is why the area sums below add 1 to each side.
                    int[] faceBox = faceInfo.getBoxInts();

                    // lowest intersection over union against the recent face boxes
                    float minIou = 1.f;
                    for (int i = 0; i < frameHistory.size(); i++) {
                        int[] historyBox = frameHistory.get(i);
                        int intersectRectLeft = Math.max(historyBox[0], faceBox[0]);
                        int intersectRectTop = Math.max(historyBox[1], faceBox[1]);
                        int intersectRectRight = Math.min(historyBox[2], faceBox[2]);
                        int intersectRectBottom = Math.min(historyBox[3], faceBox[3]);

                        // A negative overlap on either axis becomes zero, so boxes that do not
                        // touch have zero intersection. For example, [0,0,99,99] and
                        // [10,10,109,109] overlap in 90 by 90, which is 8100.
                        int intersectRectArea = Math.max(0, intersectRectRight - intersectRectLeft + 1)
                                * Math.max(0, intersectRectBottom - intersectRectTop + 1);

                        // Union is the sum of both areas minus the overlap. In the example that is
                        // 10000+10000-8100=11900, so iou is about 0.68.
                        int unionRectArea = ((historyBox[2] - historyBox[0] + 1) * (historyBox[3] - historyBox[1] + 1)) +
                                ((faceBox[2] - faceBox[0] + 1) * (faceBox[3] - faceBox[1] + 1)) - intersectRectArea;

                        float iou = intersectRectArea / (float) unionRectArea;
                        // Starting at 1 lets the first face pass while the history is empty.
                        if (iou <= minIou) {
                            minIou = iou;
                        }
                    }

                    // The face counts as steady only if it overlaps every remembered box by more
                    // than half. The history then keeps at most three boxes by dropping the oldest
                    // before adding. A larger jump clears the history, so steadiness has to build
                    // up again.
                    if (minIou > 0.5) {
                        isBoxSimilar = true;
                        if (frameHistory.size() == 3) {
                            frameHistory.remove(0);
                        }

                        frameHistory.add(faceBox);
                    } else {
                        isBoxSimilar = false;
                        frameHistory.clear();
                    }
                } else {
                    // A frame with no detected face counts as unsteady, just like a jump.
                    isBoxSimilar = false;
                }
                // An unsteady or missing face, or a set done flag, publishes "reset". That cancels
                // the progress animation and goes back to the right turn, so the user must stay
                // steady through the whole sequence.
                if (!isBoxSimilar || done) {
                    publishProgress("reset");
                    continue;
                }

                if (done) {
                    break;
                }

                // Checks the detected face against the pose expected at this moment.
                matched = FaceDetector.isFaceAction(faceInfo, currentTurn);
                if (matched) {
                    // Capture is requested at most once per sequence: only on the straight pose,
                    // and only once progress reaches 85, which is 18 of the straight segment's 33
                    // units (67 to 100).
                    if (!captured && currentTurn == FaceDetector.FaceAction.STRAIGHT && owner.progressBar.getProgress() >= 85) {
                        captured = true;
                        publishProgress("capture");
                    }
                    // The pose name is published once per pose, starting that pose's animation.
                    // Later matching frames publish nothing more until turnPrompted is cleared.
                    if (!turnPrompted) {
                        if (currentTurn == FaceDetector.FaceAction.TURN_RIGHT) {
                            publishProgress("right");
                        } else if (currentTurn == FaceDetector.FaceAction.TURN_LEFT) {
                            publishProgress("left");
                        } else {
                            publishProgress("straight");
                        }
                        turnPrompted = true;
                    }
                }
            }
            Log.d("IDG_PortraitAdvan", "live face end");
            return null;
        }


        /**
         * Runs only on the UI thread, from onPreExecute and onProgressUpdate, because it touches
         * the progress bar and guide views. The animator is cancelled so a running segment stops
         * before progress goes back to 0.
         */
        public final void reset() {
            // reset state
            frameHistory = new ArrayList<int[]>();
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }

            // reset state
            done = false;
            owner.progressBar.setProgress(0);
            // Step 2 shows the right-turn guide, which matches the TURN_RIGHT pose set just below.
            showGuideStep(owner, 2);
            currentTurn = FaceDetector.FaceAction.TURN_RIGHT;
            captured = false;
            turnPrompted = false;
            matched = false;
        }

    }


    /**
     * Uses the same frame, crop, steadiness and capture loop as LiveFaceTask, but with two poses:
     * right, then straight. Progress is split in halves, 0 to 50 for right and 50 to 100 for
     * straight. Capture still needs progress at 85 or more, which is 35 of the straight segment's
     * 50 units.
     */
    public class LiveFaceTwoAnglesTask extends AsyncTask<Void, String, Void> {
        public ArrayList<int[]> frameHistory;
        public FaceDetector.FaceAction currentTurn;
        public volatile boolean done = false;
        public boolean turnPrompted = false;
        public volatile boolean captured = false;
        public boolean matched = false;
        public ValueAnimator progressAnimator;
        public final PortraitFragment2 owner;

        /**
         * Binds the enclosing fragment, whose frame, frame lock and progress bar the loop reads.
         */
        public LiveFaceTwoAnglesTask() {
            owner = PortraitFragment2.this;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("IDG_PortraitAdvan", "onPreExecute");
            reset();
        }

        /**
         * Runs on the UI thread. Only "reset", "right", "straight" and "capture" are handled,
         * because this task's loop publishes right or straight as its pose names.
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            if (values[0].equals("reset")) {
                reset();
            } else if (values[0].equals("right") || values[0].equals("straight")) {
                int from, to;
                FaceDetector.FaceAction nextTurn;
                long duration;
                // "right" animates 0 to 50 in 1 s and "straight" 50 to 100 in 2 s. Both expect
                // STRAIGHT next.
                if (values[0].equals("right")) {
                    from = 0;
                    to = 50;
                    nextTurn = FaceDetector.FaceAction.STRAIGHT;
                    duration = 1000L;
                } else {
                    from = 50;
                    to = 100;
                    nextTurn = FaceDetector.FaceAction.STRAIGHT;
                    duration = 2000L;
                }
                progressAnimator = ValueAnimator.ofInt(from, to);
                progressAnimator.addUpdateListener(new TwoAnglesProgressUpdateListener(this));
                // The guide step passed is 0 for both segments, so the straight guide follows the
                // right turn.
                progressAnimator.addListener(new TwoAnglesProgressEndListener(this, values, 0, nextTurn));
                progressAnimator.setDuration(duration);
                progressAnimator.start();
            } else if (values[0].equals("capture")) {
                // Capture is routed by API level, as in LiveFaceTask.
                if (getCameraActivity() != null) {
                    if (AppUtils.isLollipopOrLater()) {
                        getCameraActivity().cameraFragment2.capture(true);
                    } else {
                        getCameraActivity().cameraFragment.capture(true);
                    }
                }
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the worker thread. The loop body follows LiveFaceTask step by step, so a change
         * to one loop usually belongs in both.
         */
        @SuppressLint("WrongThread")
        @Override
        public Void doInBackground(Void... params) {
            Log.d("IDG_PortraitAdvan", "live face start");

            while ((!done || !captured) && !isCancelled()) {
                if (captured || owner.frameLocked) {
                    continue;
                }
                // Cleared so a null after the read means no frame arrived this round.
                owner.currentFrame = null;

                if (getCameraActivity() != null) {
                    if (AppUtils.isLollipopOrLater()) {
                        if (getCameraActivity() != null && getCameraActivity().cameraFragment2 != null) {
                            owner.currentFrame = getCameraActivity().cameraFragment2.getPreviewFrame();
                        }
                    } else {
                        getCameraActivity().runOnUiThread(new TwoAnglesFrameCaptureRunnable(this));
                    }
                } else {
                    this.cancel(true);
                }
                // A missing Lollipop frame cancels the task; before Lollipop the thread waits for
                // the UI-thread runnable to fill currentFrame.
                if (AppUtils.isLollipopOrLater()) {
                    if (owner.currentFrame == null) {
                        this.cancel(true);
                    }
                } else {
                    while (owner.currentFrame == null && !isCancelled()) {
                        // wait for the UI thread to deliver the frame
                    }
                }

                // Frames are skipped until the crop width is known, or when no frame was
                // delivered.
                if (BaseOcrActivity.previewCropRect[0] == 0 || owner.currentFrame == null) {
                    continue;
                }
                // Clamps the shared crop width and bottom to the frame, as in LiveFaceTask.
                if (owner.currentFrame != null && (owner.currentFrame.getWidth() < BaseOcrActivity.previewCropRect[0] || BaseOcrActivity.previewCropRect[0] <= 0)) {
                    BaseOcrActivity.previewCropRect[0] = owner.currentFrame.getWidth();
                }
                if (owner.currentFrame != null && (owner.currentFrame.getHeight() < BaseOcrActivity.previewCropRect[3] || BaseOcrActivity.previewCropRect[3] <= BaseOcrActivity.previewCropRect[2])) {
                    BaseOcrActivity.previewCropRect[3] = owner.currentFrame.getHeight();
                }
                Bitmap temp = Bitmap.createBitmap(owner.currentFrame, 0, BaseOcrActivity.previewCropRect[2], BaseOcrActivity.previewCropRect[0], BaseOcrActivity.previewCropRect[3] - BaseOcrActivity.previewCropRect[2]);
                FaceDetector.FaceInfo faceInfo = FaceDetector.detectLargestFace(temp);
                // The per-frame crop is freed right after detection.
                temp.recycle();

                boolean isBoxSimilar = true;

                // Steadiness check: minimum overlap above 0.5 against up to three stored boxes, as
                // in LiveFaceTask.
                if (faceInfo != null) {
                    int[] faceBox = faceInfo.getBoxInts();

                    // lowest intersection over union against the recent face boxes
                    float minIou = 1.f;
                    for (int i = 0; i < frameHistory.size(); i++) {
                        int[] historyBox = frameHistory.get(i);
                        int intersectRectLeft = Math.max(historyBox[0], faceBox[0]);
                        int intersectRectTop = Math.max(historyBox[1], faceBox[1]);
                        int intersectRectRight = Math.min(historyBox[2], faceBox[2]);
                        int intersectRectBottom = Math.min(historyBox[3], faceBox[3]);

                        int intersectRectArea = Math.max(0, intersectRectRight - intersectRectLeft + 1)
                                * Math.max(0, intersectRectBottom - intersectRectTop + 1);

                        int unionRectArea = ((historyBox[2] - historyBox[0] + 1) * (historyBox[3] - historyBox[1] + 1)) +
                                ((faceBox[2] - faceBox[0] + 1) * (faceBox[3] - faceBox[1] + 1)) - intersectRectArea;

                        float iou = intersectRectArea / (float) unionRectArea;
                        if (iou <= minIou) {
                            minIou = iou;
                        }
                    }

                    if (minIou > 0.5) {
                        isBoxSimilar = true;
                        if (frameHistory.size() == 3) {
                            frameHistory.remove(0);
                        }

                        frameHistory.add(faceBox);
                    } else {
                        isBoxSimilar = false;
                        frameHistory.clear();
                    }
                } else {
                    isBoxSimilar = false;
                }
                // An unsteady or missing face sends the whole sequence back to the right turn.
                if (!isBoxSimilar || done) {
                    publishProgress("reset");
                    continue;
                }

                if (done) {
                    break;
                }

                matched = FaceDetector.isFaceAction(faceInfo, currentTurn);
                if (matched) {
                    // The straight pose plus progress of 85 or more requests the single capture.
                    if (!captured && currentTurn == FaceDetector.FaceAction.STRAIGHT && owner.progressBar.getProgress() >= 85) {
                        captured = true;
                        publishProgress("capture");
                    }
                    // Any pose other than TURN_RIGHT is treated as straight here.
                    if (!turnPrompted) {
                        if (currentTurn == FaceDetector.FaceAction.TURN_RIGHT) {
                            publishProgress("right");
                        } else {
                            publishProgress("straight");
                        }
                        turnPrompted = true;
                    }
                }
            }
            Log.d("IDG_PortraitAdvan", "live face end");
            return null;
        }

        /**
         * Called on the UI thread only. It restores the right-turn pose, empty history, zero
         * progress and clear flags.
         */
        public final void reset() {
            // reset state
            frameHistory = new ArrayList<int[]>();
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }

            // reset state
            done = false;
            owner.progressBar.setProgress(0);
            // Shows the right-turn guide, in line with TURN_RIGHT below.
            showGuideStep(owner, 2);
            currentTurn = FaceDetector.FaceAction.TURN_RIGHT;
            captured = false;
            turnPrompted = false;
            matched = false;
        }
    }

    /**
     * Opens frame analysis again by clearing frameLocked, which both live-face loops check before
     * reading a frame.
     */
    public DialogUtils.DoneCallback captureListener = new DialogUtils.DoneCallback() {
        @Override
        public void onDone() {
            frameLocked = false;
        }
    };


    /**
     * Inflates the layout and binds views, then adapts the screen to API level and config. It
     * enters PORTRAIT, which schedules the first task, and finally attaches click handlers.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_portrait_advan, container, false);
        // Records in the shared BaseFragment state that the portrait screen is the current UI.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();

        blendedLayout = view.findViewById(R.id.blendedLayoutForPortrait);
        progressBar = view.findViewById(R.id.mLineProgressBar);
        // The ring's start angle is -90 degrees in two-angle mode and -30 otherwise.
        if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
            progressBar.setStartDegree(-90);
        } else {
            progressBar.setStartDegree(-30);
        }
        faceImage = view.findViewById(R.id.imgFace);
        guideLayout = view.findViewById(R.id.guideLayout);
        guideTopText = view.findViewById(R.id.tvGuideTop);
        forceExitButton = view.findViewById(R.id.btnForceExit);
        LinearLayout guideBottomLayout = view.findViewById(R.id.viewGuideBottom);
        faceSupportImage = view.findViewById(R.id.imgFaceSupport);

        // bringToFront keeps the guide and scan animations above sibling views in the layout.
        supportFaceAnimation = view.findViewById(R.id.animationSupportFace);
        supportFaceAnimation.bringToFront();

        scanAnimation = view.findViewById(R.id.animationScanPortrait);
        scanAnimation.bringToFront();

        faceLeftAnimation = view.findViewById(R.id.imgFaceLeft);
        faceRightAnimation = view.findViewById(R.id.imgFaceRight);

        faceStraightImage = view.findViewById(R.id.imgFaceStraight);
        supportDotImage = view.findViewById(R.id.imgSupportDot);
        guideBottomText = view.findViewById(R.id.tvGuideBottom);
        switchCameraButton = view.findViewById(R.id.btnSwitchCamera);
        listButton = view.findViewById(R.id.btnList);
        tradeMarkLayout = view.findViewById(R.id.llTradeMark);
        supportDialogText = view.findViewById(R.id.tvShowDialogSupport);
        bottomBackgroundImage = view.findViewById(R.id.imgBottomBackground);
        bottomBackgroundLayout = view.findViewById(R.id.rlBottomBackground);

        // Adaptive UI
        boolean noSelfiePortrait = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        // Below Android N the bottom background image is hidden and its layout made transparent.
        if (!noSelfiePortrait) {
            bottomBackgroundImage.setVisibility(View.GONE);
            bottomBackgroundLayout.setBackgroundResource(R.color.transparent);
        }

        cameraResultView = view.findViewById(R.id.viewCameraResult);
        repeatLayout = view.findViewById(R.id.btnRepeat);
        capturedCircleImage = view.findViewById(R.id.imgCapturedCircle);
        descriptionText = view.findViewById(R.id.tv_description);
        nextLayout = view.findViewById(R.id.btnNext);
        nextLayout.bringToFront();

        nextText = view.findViewById(R.id.text);

        repeatText = view.findViewById(R.id.textRepeat);

        tradeMarkStopLayout = view.findViewById(R.id.llTradeMarkStop);

        if (SdkConfig.useCustomBackground && SdkConfig.retryCount < 0 && SdkConfig.captureCount < 0) {
            GradientDrawable bgShape = (GradientDrawable) nextLayout.getBackground();
            bgShape.setColor(SdkConfig.retryCount);
            nextText.setTextColor(SdkConfig.captureCount);
            repeatText.setTextColor(SdkConfig.captureCount);

            tradeMarkLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);

            tradeMarkStopLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkStopLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
        }

        // When logging is off, both trademark layouts start visible; setState(PORTRAIT) then hides
        // the stop one.
        if (!SdkConfig.enableLogging) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.transactionId)) {
                AppUtils.loadBackgroundFromAssets(tradeMarkLayout, getActivity(), SdkConfig.transactionId);
                AppUtils.loadBackgroundFromAssets(tradeMarkStopLayout, getActivity(), SdkConfig.transactionId);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }

        // configure UI first
        setState(ViewState.PORTRAIT);

        // The exit, support and switch-camera handlers each get this fragment. Next and Repeat
        // share clickListener, which picks its action by view id.
        forceExitButton.setOnClickListener(new ForceExitClickListener(this));

        supportDialogText.setOnClickListener(new SupportDialogClickListener(this));

        switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));

        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);
        return view;
    }


    /**
     * Rapid repeated taps are dropped by isDoubleClick before any work is done.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ignore rapid repeated clicks
            if (isDoubleClick()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.btnNext) {
                supportFaceAnimation.cancelAnimation();
                // Next stops the guide animation, saves the preview bitmap and hands the three
                // result bitmaps to resultCallback without recycling them here.
                ImageFileUtils.saveBitmap(previewBitmap, "portrait_preview");
                resultCallback.onPortraitCaptured(portraitBitmap, sideBitmap, fullBitmap);
            } else if (id == R.id.btnRepeat) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                releaseBitmaps();
                showGuideStep(PortraitFragment2.this, 2);
                setState(ViewState.PORTRAIT);
            }
        }
    };

    /**
     * Stops frame analysis and recycles the portrait and preview bitmaps before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        cancelLiveFaceTask();
        releaseBitmaps();
        isActive = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The first task comes from setState's delayed start. onResume restarts one only after a
        // pause and only on the live view, not on the result screen.
        if (!isActive && state == ViewState.PORTRAIT) {
            startLiveFaceTask();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks that the next onResume is a return, so it may restart the task.
        isActive = false;
        // onResume starts a new task, so the running one ends here.
        cancelLiveFaceTask();
        super.onPause();
    }


    /**
     * loadCapturedBitmap
     */
    public void loadCapturedBitmap(Bitmap bitmap) {
        Bitmap src;

        // load preview image from temp file
        ImageFileUtils.saveBitmap(bitmap, "temp");
        // The bitmap goes through a file round trip under "temp", and an immutable ARGB_8888 copy
        // becomes portraitBitmap.
        String tempPath = ImageFileUtils.getFilePath("temp");
        src = ImageFileUtils.loadBitmap(new File(tempPath));

        portraitBitmap = src.copy(Bitmap.Config.ARGB_8888, false);

        // Both the caller's bitmap and the reloaded one are recycled, so callers must not use the
        // passed bitmap after this call.
        bitmap.recycle();
        src.recycle();
    }

    /**
     * Recycles only bitmaps that AppUtils.isBitmapInvalid does not reject; sideBitmap and
     * fullBitmap are left alone.
     */
    public final void releaseBitmaps() {
        if (!AppUtils.isBitmapInvalid(portraitBitmap)) {
            portraitBitmap.recycle();
        }
        if (!AppUtils.isBitmapInvalid(previewBitmap)) {
            previewBitmap.recycle();
        }
    }

    /**
     * Creates a new task each time, because an AsyncTask instance can run only once. The auth mode
     * decides which pose sequence runs.
     */
    public final void startLiveFaceTask() {
        if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
            liveFaceTwoAnglesTask = new LiveFaceTwoAnglesTask();
            liveFaceTwoAnglesTask.execute();
        } else {
            liveFaceTask = new LiveFaceTask();
            liveFaceTask.execute();
        }
    }

    /**
     * Cancels only an unfinished task of the current mode. cancel(true) interrupts the worker, and
     * the loops end when isCancelled becomes true.
     */
    public final void cancelLiveFaceTask() {
        if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
            if (this.liveFaceTwoAnglesTask != null && this.liveFaceTwoAnglesTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.liveFaceTwoAnglesTask.cancel(true);
            }
        } else {
            if (this.liveFaceTask != null && this.liveFaceTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.liveFaceTask.cancel(true);
            }
        }
    }

    /**
     * Stores the state, then shows and hides views for it. PORTRAIT also schedules the live-face
     * task.
     */
    public final void setState(@NonNull ViewState state) {
        this.state = state;
        switch (state) {
            case PORTRAIT:
                // The live view clears DialogUtils.helpShown, raises screen brightness and shows
                // the guide, exit and support views.
                faceSupportImage.setVisibility(View.VISIBLE);
                // reset helpShown flag
                DialogUtils.helpShown = false;
                raiseScreenBrightness();
                forceExitButton.setVisibility(View.VISIBLE);
                guideTopText.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    guideTopText.setText(Html.fromHtml(getString(R.string.str_anh_chan_dung), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    guideTopText.setText(Html.fromHtml(getString(R.string.str_anh_chan_dung)));
                }
                // also redraw the support dialog

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    supportDialogText.setText(Html.fromHtml(getString(R.string.ekyc_support), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    supportDialogText.setText(Html.fromHtml(getString(R.string.ekyc_support)));
                }

                if (!SdkConfig.enableLogging) {
                    tradeMarkLayout.setVisibility(View.VISIBLE);
                    tradeMarkStopLayout.setVisibility(View.INVISIBLE);
                }

                blendedLayout.setVisibility(View.VISIBLE);

                guideLayout.setVisibility(View.VISIBLE);
                // The switch-camera button appears only when skipLivenessCheck is true.
                if (SdkConfig.skipLivenessCheck == false) {
                    switchCameraButton.setVisibility(View.GONE);
                } else {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                supportFaceAnimation.setVisibility(View.VISIBLE);

                listButton.setVisibility(View.GONE);
                cameraResultView.setVisibility(View.GONE);

                supportDialogText.setVisibility(View.VISIBLE);

                // Any running task is cancelled before the delayed start, so Repeat starts
                // analysis with a new task.
                cancelLiveFaceTask();

                // force delay 1000 ms before start new live face task
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's looper, the UI thread here, and runs
                // the start 1000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Left meanwhile: onResume starts it then.
                        if (isResumed()) {
                            startLiveFaceTask();
                        }
                    }
                }, 1000);
                break;
            // The result view sets DialogUtils.helpShown, restores brightness, hides the live
            // guides and controls, and clears the bottom guide text.
            case PORTRAIT_STOP:
                faceSupportImage.setVisibility(View.GONE);
                // set helpShown flag to true
                DialogUtils.helpShown = true;
                restoreScreenBrightness();
                guideBottomText.setText("");
                supportDialogText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                supportFaceAnimation.setVisibility(View.GONE);
                forceExitButton.setVisibility(View.GONE);
                guideTopText.setVisibility(View.GONE);
                supportDotImage.setVisibility(View.GONE);
                // The scan animation plays over the captured result while the result texts are
                // set.
                scanAnimation.playAnimation();

                ((TextView) nextLayout.findViewById(R.id.text)).setText(R.string.ekyc_complete);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descriptionText.setText(Html.fromHtml(getString(R.string.portrait_description), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    descriptionText.setText(Html.fromHtml(getString(R.string.portrait_description)));
                }

                listButton.setVisibility(View.VISIBLE);

                // handle repeat text
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                }

                // When logging is off the trademarks swap: the live one is hidden and the stop one
                // shown.
                if (!SdkConfig.enableLogging) {
                    tradeMarkLayout.setVisibility(View.INVISIBLE);
                    tradeMarkStopLayout.setVisibility(View.VISIBLE);
                }

                // Shows the captured circle image and the result panel that holds Next and Repeat.
                capturedCircleImage.setVisibility(View.VISIBLE);
                cameraResultView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
