/*
 * Runnable that shows the card authenticity verdict in validCardText: red fake text when valid is
 * false, green real text otherwise.
 */
package app.ekyc.portrait;

import app.idg.ui.SdkConfig;

import com.telviren.idg.sdk.R;

public class ValidCardUpdater implements Runnable {

    public final ValidationResultFragment fragment;
    public final boolean valid;

    public ValidCardUpdater(ValidationResultFragment fragment, boolean valid) {
        this.fragment = fragment;
        this.valid = valid;
    }

    @Override
    public void run() {
        if (!valid) {
            fragment.validCardText.setText(R.string.rs_card_fake);
            fragment.validCardText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // SdkConfig.errorCode grows by one only for a card judged real.
            SdkConfig.errorCode+=1;
            fragment.validCardText.setText(R.string.rs_card_real);
            fragment.validCardText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
