/*
 * On a tap, picks the guide video for the face angle mode and language, locks the fragment's
 * frame, and shows the video dialog with captureListener.
 */
package app.ekyc.portrait;

import app.idg.ui.DialogUtils;
import app.idg.ui.SdkConfig;

import android.view.View;

import com.telviren.idg.sdk.utils.SDKEnum;

/**
 * The advanced screen's support text: shows the guide video again, with the frame locked until
 * it closes.
 */
public class SupportDialogClickListener implements View.OnClickListener {
    public final PortraitFragment2 fragment;

    public SupportDialogClickListener(PortraitFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isDoubleClick() || fragment.getActivity() == null) {
            return;
        }
        // Two-angle mode gets the 2face video; every other mode gets the 3face one.
        String videoName = SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()
                ? "support_capture_2face" : "support_capture_3face";
        // English adds a suffix, for example support_capture_3face_en; any other language keeps
        // the base name.
        if (SDKEnum.LanguageEnum.ENGLISH.getValue().equals(SdkConfig.language)) {
            videoName += "_en";
        }
        fragment.frameLocked = true;
        DialogUtils.showVideoDialog(fragment.getActivity(), videoName, fragment.captureListener);
    }
}
