/*
 * Click handler that opens the face-capture help dialog on the portrait fragment's activity,
 * choosing the guide image by SdkConfig.language: the Vietnamese value picks guide_face_standard
 * and the English value picks guide_face_standard_en.
 */
package app.ekyc.portrait;

import android.view.View;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.AppUtils;
import app.idg.ui.HelpDialogRunnable;
import app.idg.ui.SdkConfig;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

public class GuideClickListener implements View.OnClickListener {
    public final PortraitFragment presenter;

    public GuideClickListener(PortraitFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Without an attached camera activity there is nowhere to show the dialog, so the click
        // does nothing.
        if (presenter.getCameraActivity() != null) {
            if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                BaseOcrActivity activity = presenter.getCameraActivity();
                activity.runOnUiThread(new HelpDialogRunnable(activity, R.drawable.guide_face_standard));

            } else if (!AppUtils.isBlank(SdkConfig.language) && SdkConfig.language.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                BaseOcrActivity activity = presenter.getCameraActivity();
                activity.runOnUiThread(new HelpDialogRunnable(activity, R.drawable.guide_face_standard_en));
            }
        }

    }
}
