/*
 * Builds the validation tab's error text from six warning flags and shows it in red. Each flag
 * maps by position to a string resource. The flagged texts are joined one per line, in a fixed
 * order.
 */
package idg.sdk.internal.core.fragment;

import com.telviren.idg.sdk.R;

import app.ekyc.portrait.ValidationResultFragment;

/**
 * Lists, in the validation tab's error row, the card warnings behind a failed number check.
 */
public class CardChecksUpdater implements Runnable {
    public final ValidationResultFragment fragment;
    public final boolean invalidBackground, genderMismatch, invalidDob, postCodeMismatch, invalidId, deletedOrEdited;

    public CardChecksUpdater(ValidationResultFragment fragment, boolean invalidBackground, boolean genderMismatch,
                             boolean invalidDob, boolean postCodeMismatch, boolean invalidId, boolean deletedOrEdited) {
        this.fragment = fragment;
        this.invalidBackground = invalidBackground;
        this.genderMismatch = genderMismatch;
        this.invalidDob = invalidDob;
        this.postCodeMismatch = postCodeMismatch;
        this.invalidId = invalidId;
        this.deletedOrEdited = deletedOrEdited;
    }

    @Override
    public void run() {
        // found and texts must keep the same length and order, because index i of one pairs with
        // index i of the other.
        boolean[] found = {invalidBackground, genderMismatch, invalidDob, postCodeMismatch, invalidId, deletedOrEdited};
        int[] texts = {R.string.warn_background, R.string.warn_gender, R.string.warn_dob, R.string.warn_post_code,
                R.string.warn_invalid_id, R.string.warn_edited};
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < found.length; i++) {
            if (found[i]) {
                lines.append(fragment.getString(texts[i])).append('\n');
            }
        }
        // trim drops the trailing newline. Example: with only genderMismatch and invalidDob set,
        // two lines are shown. With no flag set, the text becomes empty.
        fragment.errorText.setText(lines.toString().trim());
        // The colour is set whatever the flags, so an empty text still turns red.
        fragment.errorText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
    }
}
