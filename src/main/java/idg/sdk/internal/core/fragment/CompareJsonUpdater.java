/*
 * Parses the compare answer JSON and sets the face compare row's text and colour from it.
 */
package idg.sdk.internal.core.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;

import app.ekyc.portrait.OcrPresenter;
import app.idcard.api.IdgApiClient;

/**
 * The result screen's face compare row: match in green, no match or an error in red.
 */
public class CompareJsonUpdater implements Runnable {
    public final OcrPresenter presenter;
    public final String compareJson;

    public CompareJsonUpdater(OcrPresenter presenter, String compareJson) {
        this.presenter = presenter;
        this.compareJson = compareJson;
    }

    @Override
    public void run() {
        // The anonymous TypeToken keeps the generic type, so Gson fills object as a
        // CompareFaceObject. A null or empty string gives a null result.
        BaseResultResponse<CompareFaceObject> result = new Gson().fromJson(compareJson,
                new TypeToken<BaseResultResponse<CompareFaceObject>>() {
                }.getType());
        boolean match = false;
        // Success needs the IDG-00000000 code and a non-null object. msg is matched ignoring case,
        // so any other value, null included, counts as no match.
        if (result != null && "IDG-00000000".equals(result.getMessage()) && result.getObject() != null) {
            match = "MATCH".equalsIgnoreCase(result.getObject().getMsg());
            presenter.compareText.setText(match ? R.string.rs_face_match : R.string.rs_face_no_match);
        } else {
            // When there is no parsed message, an empty code is passed on to look up the error
            // text.
            presenter.compareText.setText(IdgApiClient.getCompareErrorMessage(presenter.getActivity(),
                    result == null || result.getMessage() == null ? "" : result.getMessage()));
        }
        // Green only when match is true, so both errors and no-match turn red.
        presenter.compareText.setTextColor(presenter.getResources().getColor(match ? R.color.md_green_600 : R.color.md_red_600));
    }
}
