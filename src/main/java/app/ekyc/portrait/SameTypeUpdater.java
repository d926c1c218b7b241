/*
 * Runnable that writes whether the front and rear sides are the same card type into frontRearText,
 * red for a mismatch and green for a match.
 */
package app.ekyc.portrait;

import app.idg.ui.SdkConfig;

import com.telviren.idg.sdk.R;

public class SameTypeUpdater implements Runnable {

    public final ValidationResultFragment fragment;
    public final boolean sameType;

    public SameTypeUpdater(ValidationResultFragment fragment, boolean sameType) {
        this.fragment = fragment;
        this.sameType = sameType;
    }

    @Override
    public void run() {
        if (!sameType) {
            fragment.frontRearText.setText(R.string.rs_no_sametype);
            fragment.frontRearText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // Only a match adds one to SdkConfig.errorCode, so running this twice for the same
            // result counts twice.
            SdkConfig.errorCode+=1;
            fragment.frontRearText.setText(R.string.rs_yes_sametype);
            fragment.frontRearText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
