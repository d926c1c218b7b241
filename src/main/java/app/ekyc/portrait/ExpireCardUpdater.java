/*
 * Runnable that writes the card-expiry verdict into the validation screen: red expired text when
 * expired is true, otherwise green still-valid text.
 */
package app.ekyc.portrait;

import app.idg.ui.SdkConfig;

import com.telviren.idg.sdk.R;

public class ExpireCardUpdater implements Runnable {

    public final ValidationResultFragment fragment;
    public final boolean expired;

    public ExpireCardUpdater(ValidationResultFragment fragment, boolean expired) {
        this.fragment = fragment;
        this.expired = expired;
    }

    @Override
    public void run() {
        if (expired) {
            fragment.expireCardText.setText(R.string.rs_het_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // Only the not-expired branch adds one to the shared SdkConfig.errorCode tally, so
            // each extra run of this updater counts again.
            SdkConfig.errorCode+=1;
            fragment.expireCardText.setText(R.string.rs_con_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
