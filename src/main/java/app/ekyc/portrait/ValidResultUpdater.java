/*
 * Runnable that, for a valid result, increments SdkConfig.errorCode and shows str_hop_le in green
 * on the fragment's validCardNumberText; an invalid result changes nothing.
 */
package app.ekyc.portrait;

import com.telviren.idg.sdk.R;

import app.idg.ui.SdkConfig;

public class ValidResultUpdater implements Runnable {
    public final boolean isValid;
    public final ValidationResultFragment fragment;

    public ValidResultUpdater(ValidationResultFragment fragment, boolean isValid) {
        this.fragment = fragment;
        this.isValid = isValid;
    }

    @Override
    public void run() {
        if (this.isValid) {
            // Each run with a valid result adds one, so posting it twice counts twice.
            SdkConfig.errorCode++;
            this.fragment.validCardNumberText.setText(R.string.str_hop_le);
            this.fragment.validCardNumberText.setTextColor(this.fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
