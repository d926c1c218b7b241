/*
 * Drives the screen for photographing the rear side of a document, moving between a live capture
 * state and a review state. onCreateView binds the views, applies SdkConfig styling and opens in
 * the capture state. processCapturedImage stores the rear image read back from a temp file, shows
 * a preview copy and switches to review. From review, Next saves the preview as "rear_preview" and
 * passes both bitmaps to the callback, while Repeat releases them and returns to capture. Guide
 * and description texts are set only for identity and military cards.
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
import android.widget.ImageButton;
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
public class RearCaptureFragment extends BaseFragment {

    public LinearLayout blendedLayout;
    public LinearLayout cameraFocusView;
    public TextView guideImageText;
    public LinearLayout guideLayout;
    public TextView guideTopText;
    public Button forceExitButton;
    public TextView guideBottomText;
    public ImageButton captureButton;
    public ImageButton switchCameraButton;
    public LinearLayout tradeMarkLayout;
    public LinearLayout listButtonLayout;
    public RelativeLayout cameraResultLayout;
    public LinearLayout repeatLayout;
    public LinearLayout nextLayout;
    public ImageView capturedImageView;
    public TextView descriptionText;
    public TextView mainText;
    public TextView repeatText;
    public LinearLayout tradeMarkStopLayout;
    public LottieAnimationView documentResultAnimation;

    /**
     * REAR is live capture with guides; REAR_STOP is review of a taken shot.
     */
    public enum RearCaptureState {REAR, REAR_STOP}

    /**
     * Set at the start of every updateForState call.
     */
    public RearCaptureState currentState = RearCaptureState.REAR;

    /**
     * rearBitmap is the immutable copy read back from "temp_full"; previewBitmap is the immutable
     * copy shown on screen. clearBitmaps sets both back to null.
     */
    public Bitmap rearBitmap, previewBitmap;

    /**
     * Receives the stored rear image and the preview when the user presses Next.
     */
    public interface RearCaptureCallback {
        void onImagesConfirmed(Bitmap rearBitmap, Bitmap previewBitmap);
    }

    /**
     * Must be assigned before Next is pressed, because onClick calls it directly.
     */
    public RearCaptureCallback callback;

    /**
     * Attaches an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static RearCaptureFragment newInstance() {
        Bundle args = new Bundle();
        RearCaptureFragment fragment = new RearCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_rear, container, false);
        // Marks the rear step in BaseFragment's shared static field, replacing the value the front
        // fragment wrote.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.REAR.getValue();

        blendedLayout = view.findViewById(R.id.blendedLayout);
        cameraFocusView = view.findViewById(R.id.viewCameraFocus);
        guideImageText = view.findViewById(R.id.tvGuildImage);
        guideLayout = view.findViewById(R.id.guideLayout);
        guideTopText = view.findViewById(R.id.tvGuideTop);
        forceExitButton = view.findViewById(R.id.btnForceExit);
        guideBottomText = view.findViewById(R.id.tvGuideBottom);
        captureButton = view.findViewById(R.id.btnCapture);
        switchCameraButton = view.findViewById(R.id.btnSwitchCamera);
        tradeMarkLayout = view.findViewById(R.id.llTradeMark);
        listButtonLayout = view.findViewById(R.id.btnList);
        documentResultAnimation = view.findViewById(R.id.animationDocumentResult);
        // Moves the animation to the top of its parent's child order so it draws over its
        // siblings.
        documentResultAnimation.bringToFront();
        cameraResultLayout = view.findViewById(R.id.viewCameraResult);
        repeatLayout = view.findViewById(R.id.btnRepeat);
        capturedImageView = view.findViewById(R.id.imgCaptured);
        descriptionText = view.findViewById(R.id.tv_description);
        nextLayout = view.findViewById(R.id.btnNext);
        repeatText = view.findViewById(R.id.textRepeat);
        mainText = view.findViewById(R.id.text);
        tradeMarkStopLayout = view.findViewById(R.id.llTradeMarkStop);

        // Apply custom button colours and trademark size when configured
        if (SdkConfig.useCustomBackground && SdkConfig.retryCount < 0 && SdkConfig.captureCount < 0) {
            ((GradientDrawable) nextLayout.getBackground()).setColor(SdkConfig.retryCount);
            // The config ints are packed ARGB colours; the `< 0` test above accepts only values
            // with the top alpha bit set, for example 0xFF000000.
            mainText.setTextColor(SdkConfig.captureCount);
            repeatText.setTextColor(SdkConfig.captureCount);
            // jpegQuality and height are read as dp and converted to pixels, giving both trademark
            // layouts the same size.
            tradeMarkLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
            tradeMarkStopLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
            tradeMarkStopLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
        }

        // INVISIBLE rather than GONE in the other branch keeps the trademark space reserved.
        if (!SdkConfig.enableLogging) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (SdkConfig.useCustomBackground) {
                if (!AppUtils.isBlank(SdkConfig.transactionId)) {
                    // Artwork is loaded only when custom backgrounds are on and transactionId is
                    // not blank.
                    AppUtils.loadBackgroundFromAssets(tradeMarkLayout, getActivity(), SdkConfig.transactionId);
                    AppUtils.loadBackgroundFromAssets(tradeMarkStopLayout, getActivity(), SdkConfig.transactionId);
                }
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }

        // The capture-state layout is applied before listeners are attached.
        updateForState(RearCaptureState.REAR);

        // Next and Repeat share clickListener, which tells them apart by view id.
        cameraFocusView.setOnTouchListener(new RearFocusTouchListener(this));
        captureButton.setOnClickListener(new RearCaptureClickListener(this));
        forceExitButton.setOnClickListener(new RearExitClickListener(this));

        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);

        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Skips the tap when BaseFragment's isDoubleClick check is true, so one confirm does
            // not save and forward twice.
            if (isDoubleClick()) return;
            int id = view.getId();
            if (id == R.id.btnNext) {
                // The preview file is written before the callback takes control.
                ImageFileUtils.saveBitmap(previewBitmap, "rear_preview");
                callback.onImagesConfirmed(rearBitmap, previewBitmap);
            } else if (id == R.id.btnRepeat) {
                // Bitmaps are released first, then the capture layout is restored.
                clearBitmaps();
                updateForState(RearCaptureState.REAR);
            }
        }
    };

    /**
     * fullBitmap is written to "temp_full" and read back as rearBitmap, then recycled. The display
     * frame is copied into previewBitmap on the UI thread and recycled there, so callers must not
     * reuse either input.
     */
    public void processCapturedImage(Bitmap fullBitmap, Bitmap imageBitmap) {
        // The full image is written to a temporary file and read back as the rear image
        ImageFileUtils.saveBitmap(fullBitmap, "temp_full");
        String path = ImageFileUtils.getFilePath("temp_full");

        if (getActivity() != null) {
            // View updates are posted to the UI thread; the copy is taken before imageBitmap is
            // recycled.
            getActivity().runOnUiThread(() -> {
                updateForState(RearCaptureState.REAR_STOP);
                previewBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, false);
                capturedImageView.setImageBitmap(previewBitmap);
                imageBitmap.recycle();
            });
        }

        // Runs on the calling thread, possibly before the UI task has run.
        Bitmap loaded = ImageFileUtils.loadBitmap(new File(path));
        rearBitmap = loaded.copy(Bitmap.Config.ARGB_8888, false);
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
     * Recycles and nulls a bitmap only when AppUtils.isBitmapInvalid reports it usable, so
     * repeated calls do nothing.
     */
    public final void clearBitmaps() {
        if (!AppUtils.isBitmapInvalid(rearBitmap)) {
            rearBitmap.recycle();
            rearBitmap = null;
        }
        if (!AppUtils.isBitmapInvalid(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }


    /**
     * On Android N (API 24) and later, texts use Html.fromHtml with FROM_HTML_MODE_COMPACT; below
     * that, the one-argument form is used.
     */
    public final void updateForState(RearCaptureState state) {
        currentState = state;
        switch (state) {
            case REAR:
                // The rear label is set for every document type, and the top guide is cleared
                // first.
                guideImageText.setText(getString(R.string.str_mat_sau));
                guideTopText.setText("");
                forceExitButton.setVisibility(View.VISIBLE);

                // Only identity and military cards get rear guides. For any other type,
                // guideTopText stays empty and guideBottomText keeps its earlier text.
                if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_sau_cmt),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_sau_cmt)));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card),
                                Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_sau_cmt_quandoi),
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_sau_cmt_quandoi)));
                    }
                }

                captureButton.setVisibility(View.VISIBLE);
                listButtonLayout.setVisibility(View.GONE);
                cameraResultLayout.setVisibility(View.GONE);
                break;

            case REAR_STOP: {
                // Review state: the animation plays, guides are blanked, and the Next/Repeat row
                // replaces the capture and exit buttons.
                documentResultAnimation.playAnimation();

                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                // Hidden here; the REAR branch does not touch this button.
                switchCameraButton.setVisibility(View.GONE);
                guideTopText.setText("");
                guideBottomText.setText("");
                forceExitButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                listButtonLayout.setVisibility(View.VISIBLE);
                if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The description format receives the rear-side label; only identity and
                        // military cards get a description.
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card,
                                getString(R.string.ekyc_rear)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card,
                                getString(R.string.ekyc_rear))));
                    }
                } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_military_card,
                                getString(R.string.ekyc_rear)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_military_card,
                                getString(R.string.ekyc_rear))));
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat),
                            Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                }
                // Shows the preview and result frame; the REAR state hides the frame again.
                capturedImageView.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
