package idg.sdk.internal.core.fragment;

import android.view.View;

import app.ekyc.portrait.ValidationResultFragment;

/**
 * Shows the validation tab's error row when it has something to say, hides it otherwise.
 */
public class ValidationRefresher implements Runnable {
    public final ValidationResultFragment fragment;

    public ValidationRefresher(ValidationResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.errorText.setVisibility(fragment.errorText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
