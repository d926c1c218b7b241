/*
 * Drives the screen for photographing the front side of a document, moving between a live capture
 * state and a review state. onCreateView binds the views, applies SdkConfig styling and opens in
 * the capture state. processCapturedImage then switches the screen to review and fills the two
 * bitmap fields. In review, Next stores the preview under "front_preview" and hands both bitmaps
 * to the callback. Repeat releases them through clearBitmaps and returns to capture, and onDestroy
 * calls clearBitmaps as well. BaseFragment.currentUiState is shared static state that this class
 * sets to the front step.
 */
package app.ekyc.portrait;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.File;

import app.common.image.ImageFileUtils;
import app.idg.ui.AppUtils;
import app.idg.ui.SdkConfig;

/**
 * The view fields are public, so the focus, capture and exit listener objects built with this
 * fragment can reach them.
 */
public class FrontCaptureFragment extends BaseFragment {

    public LinearLayout blendedLayout, cameraFocusView;
    public TextView guideImageText, guideTopText, guideBottomText, descriptionText;
    public Button forceExitButton;
    public ImageView captureButton, capturedImageView;
    public LinearLayout tradeMarkLayout,
            tradeMarkStopLayout,
            listButtonLayout,
            nextLayout,
            repeatLayout,
            guideLayout;
    public RelativeLayout cameraResultLayout;
    public LottieAnimationView documentResultAnimation;
    public TextView topResultText, mainText, repeatText;

    /**
     * Receives the front image read back from storage and the on-screen preview copy when the user
     * presses Next.
     */
    public interface FrontCaptureCallback {
        void onFrontImagesConfirmed(Bitmap frontBitmap, Bitmap previewBitmap);
    }

    /**
     * FRONT is live capture with guides and the capture button; FRONT_STOP is review of a taken
     * shot with the Next and Repeat row.
     */
    public enum FrontCaptureState {FRONT, FRONT_STOP}

    /**
     * Set at the start of every updateForState call, so it names the layout most recently applied.
     */
    public FrontCaptureState currentState = FrontCaptureState.FRONT;

    /**
     * frontBitmap is the immutable copy read back from the temp file; previewBitmap is the
     * immutable copy shown in capturedImageView. Both stay null until a capture, and clearBitmaps
     * sets them back to null.
     */
    public Bitmap frontBitmap, previewBitmap;
    /**
     * Must be assigned before Next is pressed, because onClick calls it directly.
     */
    public FrontCaptureCallback callback;

    /**
     * Attaches an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static FrontCaptureFragment newInstance() {
        Bundle args = new Bundle();
        FrontCaptureFragment fragment = new FrontCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_front, container, false);
        // Records in BaseFragment's shared static field that the front step is on screen; the rear
        // fragment writes its own value to the same field.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.FRONT.getValue();

        blendedLayout = view.findViewById(R.id.blendedLayout);
        cameraFocusView = view.findViewById(R.id.viewCameraFocus);
        guideImageText = view.findViewById(R.id.tvGuildImage);
        guideLayout = view.findViewById(R.id.guideLayout);
        guideTopText = view.findViewById(R.id.tvGuideTop);
        forceExitButton = view.findViewById(R.id.btnForceExit);
        guideBottomText = view.findViewById(R.id.tvGuideBottom);
        captureButton = view.findViewById(R.id.btnCapture);
        ImageView switchCameraButton = view.findViewById(R.id.btnSwitchCamera);
        tradeMarkLayout = view.findViewById(R.id.llTradeMark);
        listButtonLayout = view.findViewById(R.id.btnList);
        documentResultAnimation = view.findViewById(R.id.animationDocumentResult);
        // Moves the animation to the top of its parent's child order so it draws above its
        // siblings, including the captured image.
        documentResultAnimation.bringToFront();
        cameraResultLayout = view.findViewById(R.id.viewCameraResult);
        topResultText = view.findViewById(R.id.tvTopResult);
        // Hidden from the start; no code in this class makes it visible again.
        topResultText.setVisibility(View.GONE);
        repeatLayout = view.findViewById(R.id.btnRepeat);
        capturedImageView = view.findViewById(R.id.imgCaptured);
        descriptionText = view.findViewById(R.id.tv_description);
        nextLayout = view.findViewById(R.id.btnNext);
        mainText = view.findViewById(R.id.text);
        repeatText = view.findViewById(R.id.textRepeat);
        tradeMarkStopLayout = view.findViewById(R.id.llTradeMarkStop);

        // Apply custom button colours and trademark size when configured
        if (SdkConfig.useCustomBackground && SdkConfig.retryCount < 0 && SdkConfig.captureCount < 0) {
            ((GradientDrawable) nextLayout.getBackground())
                    .setColor(SdkConfig.retryCount);
            // Both config ints are used as packed ARGB colours. The `< 0` test above passes only
            // when the top alpha bit is set. For example, opaque black 0xFF000000 is negative and
            // passes, while 0 or any positive value keeps the layout's own colours.
            mainText.setTextColor(SdkConfig.captureCount);
            repeatText.setTextColor(SdkConfig.captureCount);
            // jpegQuality and height are taken as dp and converted to pixels. Both trademark
            // layouts get the same size, so the capture and review states match.
            tradeMarkLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
            tradeMarkStopLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkStopLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
        }

        // Trademarks show only when enableLogging is false. INVISIBLE in the other branch keeps
        // their space in the layout, unlike GONE.
        if (!SdkConfig.enableLogging) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (SdkConfig.useCustomBackground
                    && !AppUtils.isBlank(SdkConfig.transactionId)) {
                // Custom artwork, named by transactionId, is loaded only when custom backgrounds
                // are on and that value is not blank. Otherwise both layouts keep their default
                // background.
                AppUtils.loadBackgroundFromAssets(
                        tradeMarkLayout, getActivity(), SdkConfig.transactionId);
                AppUtils.loadBackgroundFromAssets(
                        tradeMarkStopLayout, getActivity(), SdkConfig.transactionId);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }

        // Applies the capture-state texts and visibility before any listener is attached, so the
        // first frame already shows guides for SdkConfig.documentType.
        updateForState(FrontCaptureState.FRONT);

        // These listener objects get this fragment instance. Next and Repeat share clickListener
        // below, which tells them apart by view id.
        cameraFocusView.setOnTouchListener(new FrontFocusTouchListener(this));
        captureButton.setOnClickListener(new FrontCaptureClickListener(this));
        forceExitButton.setOnClickListener(new FrontExitClickListener(this));

        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);

        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns before any work when BaseFragment's isDoubleClick check is true, so a fast
            // second tap does not save and forward the images again.
            if (isDoubleClick()) return;
            int id = view.getId();
            if (id == R.id.btnNext) {
                // The preview file is written before the callback runs, so it already exists when
                // the receiver takes control.
                ImageFileUtils.saveBitmap(previewBitmap, "front_preview");
                callback.onFrontImagesConfirmed(frontBitmap, previewBitmap);
            } else if (id == R.id.btnRepeat) {
                // Bitmaps are released before the state change; returning to FRONT then hides the
                // result frame and shows the capture button again.
                clearBitmaps();
                updateForState(FrontCaptureState.FRONT);
            }
        }
    };

    /**
     * Takes a full-size frame and a display frame. The full frame goes through the "temp_full"
     * file so frontBitmap holds what was actually stored, and the display frame becomes
     * previewBitmap on the UI thread. fullBitmap is recycled at the end and imageBitmap inside the
     * UI task, so callers must not reuse either.
     */
    public void processCapturedImage(Bitmap fullBitmap, Bitmap imageBitmap) {
        // The full image is written to a temporary file and read back as the front image
        ImageFileUtils.saveBitmap(fullBitmap, "temp_full");
        String path = ImageFileUtils.getFilePath("temp_full");

        if (getActivity() != null) {
            // View changes must run on the UI thread. imageBitmap is copied before it is recycled,
            // so the view shows a bitmap this fragment holds.
            getActivity().runOnUiThread(() -> {
                updateForState(FrontCaptureState.FRONT_STOP);
                previewBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, false);
                capturedImageView.setImageBitmap(previewBitmap);
                imageBitmap.recycle();
            });
        }

        // Runs on the calling thread, possibly while the UI task is still pending. The copy is
        // taken before the loaded and full bitmaps are recycled.
        Bitmap loaded = ImageFileUtils.loadBitmap(new File(path));
        frontBitmap = loaded.copy(Bitmap.Config.ARGB_8888, false);
        loaded.recycle();
        fullBitmap.recycle();
    }

    @Override
    public void onDestroy() {
        // Releases both bitmaps before the base class finishes destruction.
        clearBitmaps();
        super.onDestroy();
    }

    /**
     * Recycles and nulls each bitmap only when AppUtils.isBitmapInvalid reports it usable, so a
     * second call after a release does nothing.
     */
    public final void clearBitmaps() {
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (!AppUtils.isBitmapInvalid(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }


    /**
     * Switches between capture and review by toggling visibility and setting texts for
     * SdkConfig.documentType. On Android N (API 24) and later, each text goes through
     * Html.fromHtml with FROM_HTML_MODE_COMPACT; below that, the one-argument form is used. A type
     * outside the four handled keeps the guide texts from before.
     */
    public final void updateForState(FrontCaptureState state) {
        currentState = state;
        switch (state) {
            case FRONT:
                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.VISIBLE);
                if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                    guideImageText.setText(getString(R.string.str_mat_truoc));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt)));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    guideImageText.setText(getString(R.string.str_mat_truoc));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt_quandoi),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt_quandoi)));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                    // Passports get no side label, so the text is cleared rather than left from an
                    // earlier state.
                    guideImageText.setText("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_passport),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_ho_chieu),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_passport)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_ho_chieu)));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                    guideImageText.setText("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_driver),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_driver)));
                    }
                }
                captureButton.setVisibility(View.VISIBLE);
                listButtonLayout.setVisibility(View.GONE);
                // Looked up inside nextLayout to reach that button's label; the same id is bound
                // to mainText in onCreateView.
                TextView nextButtonText = nextLayout.findViewById(R.id.text);
                nextButtonText.setText(R.string.ekyc_next);
                cameraResultLayout.setVisibility(View.GONE);
                break;

            case FRONT_STOP:
                // Review state: the result animation plays, the guides are blanked, and the
                // capture and exit buttons give way to the Next/Repeat row.
                documentResultAnimation.playAnimation();
                guideTopText.setText("");
                guideBottomText.setText("");
                captureButton.setVisibility(View.GONE);
                listButtonLayout.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.GONE);
                if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The description format receives the front-side label as its argument;
                        // the passport description below takes no argument.
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card,
                                getString(R.string.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card,
                                getString(R.string.ekyc_front))));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_military_card,
                                getString(R.string.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_military_card,
                                getString(R.string.ekyc_front))));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_passport),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_passport)));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_driver,
                                getString(R.string.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_driver,
                                getString(R.string.ekyc_front))));
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat),
                            Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                }
                // Shows the captured preview and its result frame; the FRONT state hides that
                // frame again.
                capturedImageView.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
