/*
 * Fragment that shows the eKYC check results, for card and face, as coloured text lines.
 * onCreateView inflates the layout, binds every result view and applies SdkConfig-driven
 * visibility to the trademark and front/rear rows; the show methods and the separate updater
 * runnables write into those views, so they need the view created first. Each show method posts
 * its work to the camera activity's UI thread, and every result drawn in green also adds one to
 * the shared SdkConfig.errorCode counter.
 */
package app.ekyc.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.idcard.api.IdgApiClient;
import app.idg.ui.AppUtils;
import app.idg.ui.SdkConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.utils.SDKEnum;

public class ValidationResultFragment extends BaseFragment {

    public View rootView;
    public TextView errorText;
    /**
     * Single Gson instance reused for every liveness response parse.
     */
    public Gson gson = new Gson();

    public enum ValidationState {
        GOOD,
        BAD,
        NONE
    }

    public ValidationResultFragment() {
    }

    /**
     * Attaches an empty argument Bundle; the fragment's code reads its configuration from
     * SdkConfig, not from these arguments.
     */
    public static ValidationResultFragment newInstance() {
        Bundle args = new Bundle();
        ValidationResultFragment fragment = new ValidationResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Result rows bound in onCreateView; they stay null until then, so the show methods and the
     * updater runnables depend on the view having been created.
     */
    public TextView maskedFaceText, blurFaceText, eyeOpenText, frontRearText, blurCardText, qualityIdCardText, qualityIssueDateText, expireCardText, validCardText, validCardNumberText, livenessFaceText;
    public LinearLayout frontRearCardLayout;
    // Trade mark logo
    public LinearLayout tradeMarkLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ekyc_validation, container, false);
        errorText = (TextView) rootView.findViewById(R.id.tvError);


        //card
        frontRearText = (TextView) rootView.findViewById(R.id.tv_front_rear_card);
        blurCardText = (TextView) rootView.findViewById(R.id.tv_mo_nhoe);
        qualityIdCardText = (TextView) rootView.findViewById(R.id.tv_quality_id_card);
        qualityIssueDateText = (TextView) rootView.findViewById(R.id.tv_quality_issue_date);
        expireCardText = (TextView) rootView.findViewById(R.id.tv_expire_card);
        validCardText = (TextView) rootView.findViewById(R.id.tv_valid_card);
        validCardNumberText = (TextView) rootView.findViewById(R.id.tv_valid_card_number);

        //face
        livenessFaceText = (TextView) rootView.findViewById(R.id.tv_liveness_face);
        maskedFaceText = (TextView) rootView.findViewById(R.id.tv_masked_face);
        eyeOpenText = (TextView) rootView.findViewById(R.id.tv_eye_open);
        blurFaceText = (TextView) rootView.findViewById(R.id.tv_blur_face);

        //trade mark
        tradeMarkLayout = rootView.findViewById(R.id.llTradeMark);
        frontRearCardLayout = rootView.findViewById(R.id.llFrontRearCard);


        // The trademark row shows when logging is off and is only made invisible, keeping its
        // space, when logging is on.
        if (!SdkConfig.enableLogging) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            // A custom background needs both the flag and a non-blank SdkConfig.transactionId,
            // which is passed to loadBackgroundFromAssets.
            if (SdkConfig.useCustomBackground && !AppUtils.isBlank(SdkConfig.transactionId)) {
                AppUtils.loadBackgroundFromAssets(tradeMarkLayout, getActivity(), SdkConfig.transactionId);
                // Width is taken from SdkConfig.jpegQuality and height from SdkConfig.height, each
                // passed through AppUtils.dpToPx.
                tradeMarkLayout.getLayoutParams().width = AppUtils.dpToPx(SdkConfig.jpegQuality);
                tradeMarkLayout.getLayoutParams().height = AppUtils.dpToPx(SdkConfig.height);
            }

        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }

        // Passport and driver licence have no front/rear check, so that row is removed from
        // layout; identity and military cards show it, and any other document type keeps the
        // visibility set in the layout file.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            frontRearCardLayout.setVisibility(View.GONE);
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            frontRearCardLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * is_quality_pass only affects the liveness line, which turns green just when liveness
     * succeeded and is_quality_pass is false. Nothing happens if no camera activity is attached.
     */
    public void showLivenessResult(@NonNull final String resultJson, final boolean is_quality_pass) {
        if (getCameraActivity() != null) {
            (getCameraActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // All flags start false and all messages empty, so any path that fails to set
                    // them ends with the liveness and eye lines in red.
                    BaseResultResponse<LivenessResult> result;
                    boolean isLiveness = false;
                    boolean isEyeOpen = false;
                    boolean isBlurFace = false;
                    String factorsMessage = "";
                    String eyeOpenMessage = "";
                    String blurFaceMessage = "";
                    try {
                        // A TypeToken keeps the generic LivenessResult type for Gson; malformed
                        // JSON throws and lands in the outer catch.
                        result = gson.fromJson(resultJson, new TypeToken<BaseResultResponse<LivenessResult>>() {
                        }.getType());
                        // A null parse result is reported as a connection failure.
                        if (result == null) {
                            factorsMessage = getResources().getString(R.string.cannot_connect_server);
                        } else {
                            // Only the message code IDG-00000000 counts as success and has its
                            // payload inspected for liveness, eye and blur values.
                            if (result.getMessage() != null && result.getMessage().equals("IDG-00000000")) {
                                try {
                                    String livenessState = result.getObject().getLiveness();
                                    if (livenessState != null && livenessState.equals("success")) {
                                        isLiveness = true;
                                    }
                                    // Eye state is yes or no; any other value, or null, leaves
                                    // eyeOpenMessage empty and the flag false.
                                    if (result.getObject().getIs_eye_open() != null && result.getObject().getIs_eye_open().equals("yes")) {
                                        isEyeOpen = true;
                                        eyeOpenMessage = getString(R.string.text_eye_open);
                                    } else if (result.getObject().getIs_eye_open() != null && result.getObject().getIs_eye_open().equals("no")) {
                                        eyeOpenMessage = getString(R.string.text_eye_close);
                                    }

                                    // Blur uses the same yes/no scheme, but yes is the failing
                                    // answer: it sets isBlurFace, which later colours the line
                                    // red.
                                    if (result.getObject().getBlur_face() != null && result.getObject().getBlur_face().equals("yes")) {
                                        isBlurFace = true;
                                        blurFaceMessage = getString(R.string.ekyc_rs_yes);
                                    } else if (result.getObject().getBlur_face() != null && result.getObject().getBlur_face().equals("no")) {
                                        blurFaceMessage = getString(R.string.ekyc_rs_no);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    factorsMessage = getResources().getString(R.string.cannot_connect_server);
                                    eyeOpenMessage = getResources().getString(R.string.cannot_connect_server);
                                    blurFaceMessage = getResources().getString(R.string.cannot_connect_server);
                                }

                            } else if (result.getMessage() != null) {
                                try {
                                    factorsMessage = result.getObject().getLiveness_msg();
                                    eyeOpenMessage = result.getObject().getLiveness_msg();
                                    blurFaceMessage = result.getObject().getLiveness_msg();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    factorsMessage = IdgApiClient.getErrorMessage(getCameraActivity(), result.getMessage());
                                    eyeOpenMessage = factorsMessage;
                                    blurFaceMessage = factorsMessage;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Reached by Gson parse errors and anything else thrown above, setting the
                        // connection error on every line.
                        ex.printStackTrace();
                        factorsMessage = getResources().getString(R.string.cannot_connect_server);
                        eyeOpenMessage = getResources().getString(R.string.cannot_connect_server);
                        blurFaceMessage = getResources().getString(R.string.cannot_connect_server);
                    } finally {
                        // The finally block always updates the views, even after an error.
                        // Example: liveness success, eyes yes, blur no and is_quality_pass false
                        // give three green lines and raise errorCode by 3; a failed parse leaves
                        // every flag false, so liveness and eye are red and blur is green, adding
                        // 1.
                        if (isLiveness && !is_quality_pass) {
                            livenessFaceText.setTextColor(getResources().getColor(R.color.md_green_600));
                            SdkConfig.errorCode += 1;
                            livenessFaceText.setText(R.string.str_hop_le);
                        } else {
                            livenessFaceText.setTextColor(getResources().getColor(R.color.md_red_600));
                            livenessFaceText.setText(getResources().getString(R.string.str_errorCode));
                        }

                        if (isEyeOpen) {
                            eyeOpenText.setTextColor(getResources().getColor(R.color.md_green_600));
                            SdkConfig.errorCode += 1;
                        } else {
                            eyeOpenText.setTextColor(getResources().getColor(R.color.md_red_600));
                        }

                        if (isBlurFace) {
                            blurFaceText.setTextColor(getResources().getColor(R.color.md_red_600));
                        } else {
                            blurFaceText.setTextColor(getResources().getColor(R.color.md_green_600));
                            SdkConfig.errorCode += 1;
                        }

                        // Eye and blur texts come from the messages gathered above, while the
                        // liveness line only ever shows one of two fixed strings.
                        eyeOpenText.setText(eyeOpenMessage);
                        blurFaceText.setText(blurFaceMessage);
                    }
                }
            });

        }
    }

    /**
     * isMasked true is the passing case here: it shows the no text in green and adds one to
     * errorCode, while false shows yes in red.
     */
    public void showMaskedFaceResult(final boolean isMasked) {
        if (getCameraActivity() != null) {
            (getCameraActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isMasked) {
                        maskedFaceText.setText(R.string.ekyc_rs_yes);
                        maskedFaceText.setTextColor(getResources().getColor(R.color.md_red_600));
                    } else {
                        SdkConfig.errorCode += 1;
                        maskedFaceText.setText(R.string.ekyc_rs_no);
                        maskedFaceText.setTextColor(getResources().getColor(R.color.md_green_600));
                    }
                }
            });
        }
    }
}
