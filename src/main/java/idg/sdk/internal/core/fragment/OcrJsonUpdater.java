/*
 * Parses an OCR response and shows its outcome in the validation fragment's errorText. The
 * IDG-00000000 message clears and hides the row. Any other message is turned into red, visible
 * text through IdgApiClient.getErrorMessage. A null answer or a missing message shows the
 * cannot-connect string instead. It touches views, so Android requires it to run on the main
 * thread.
 */
package idg.sdk.internal.core.fragment;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;

import app.ekyc.portrait.ValidationResultFragment;
import app.idcard.api.IdgApiClient;

/**
 * The validation tab's error row for the OCR answer: hidden on success, the error's text
 * otherwise.
 */
public class OcrJsonUpdater implements Runnable {
    public final ValidationResultFragment fragment;
    public final String ocrJson;

    public OcrJsonUpdater(ValidationResultFragment fragment, String ocrJson) {
        this.fragment = fragment;
        this.ocrJson = ocrJson;
    }

    @Override
    public void run() {
        // Gson returns null for a null or empty string, and the checks below turn that into the
        // cannot-connect text. Malformed JSON throws JsonSyntaxException out of run.
        BaseResultResponse<Object> result = new Gson().fromJson(ocrJson, new TypeToken<BaseResultResponse<Object>>() {
        }.getType());
        // Only this exact literal hides the row. This path does not reset the text colour, so the
        // row keeps whatever colour it had before.
        if (result != null && "IDG-00000000".equals(result.getMessage())) {
            fragment.errorText.setText("");
            fragment.errorText.setVisibility(View.GONE);
            return;
        }
        // Example: IDG-00010004 goes to getErrorMessage with the activity as context. A body with
        // no message field gets the cannot-connect string.
        fragment.errorText.setText(result == null || result.getMessage() == null
                ? fragment.getString(R.string.cannot_connect_server)
                : IdgApiClient.getErrorMessage(fragment.getActivity(), result.getMessage()));
        fragment.errorText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        fragment.errorText.setVisibility(View.VISIBLE);
    }
}
