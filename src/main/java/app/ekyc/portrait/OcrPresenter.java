package app.ekyc.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import org.json.JSONObject;

import java.util.Iterator;

import app.idcard.api.IdgApiClient;

/**
 * The OCR result screen: the card's fields from the OCR answer, then the validation rows it
 * shares with ValidationResultFragment, the face compare and server version rows and the finish
 * button.
 */
public class OcrPresenter extends ValidationResultFragment {

    public interface ResultFragmentListener {
        void onFinishRequested();
    }

    public ResultFragmentListener listener;
    public TextView infoText, compareText, serverVersionText;
    public LinearLayout compareLayout;
    public View finishButton;

    public static OcrPresenter newInstance() {
        Bundle args = new Bundle();
        OcrPresenter fragment = new OcrPresenter();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_ekyc_result, container, false);
        view.addView(super.onCreateView(inflater, view, savedInstanceState), 1);
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.RESULT.getValue();
        infoText = view.findViewById(R.id.tvInfo);
        compareLayout = view.findViewById(R.id.llCompare);
        compareText = view.findViewById(R.id.tvCompare);
        serverVersionText = view.findViewById(R.id.tvServerVersion);
        finishButton = view.findViewById(R.id.btnFinish);
        // inside the result tabs, the tabs' own finish button serves
        finishButton.setVisibility(getParentFragment() == null ? View.VISIBLE : View.GONE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick() && listener != null) {
                    listener.onFinishRequested();
                }
            }
        });
        return view;
    }

    /**
     * Clears the rows a new result fills.
     */
    public void renderResult() {
        infoText.setText("");
        compareText.setText("");
        serverVersionText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Lists the fields of a successful OCR answer, one "name: value" line each; any other answer
     * shows its error text.
     */
    public void bindInfo(String json) {
        try {
            JSONObject result = new JSONObject(json);
            String message = result.optString("message");
            if (!message.equals("IDG-00000000")) {
                infoText.setText(IdgApiClient.getErrorMessage(getActivity(), message));
                return;
            }
            JSONObject object = result.getJSONObject("object");
            StringBuilder lines = new StringBuilder();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof String && !((String) value).isEmpty()) {
                    lines.append(key).append(": ").append(value).append('\n');
                }
            }
            infoText.setText(lines.toString().trim());
        } catch (Exception e) {
            infoText.setText(R.string.cannot_connect_server);
        }
    }

    public void setCardValid(boolean valid) {
        validCardText.setText(valid ? R.string.rs_card_real : R.string.rs_card_fake);
        validCardText.setTextColor(getResources().getColor(valid ? R.color.md_green_600 : R.color.md_red_600));
    }

    /**
     * The face compare row shows only while comparing makes sense (both card sides live).
     */
    public void setCompareEnabled(boolean enabled) {
        compareLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
