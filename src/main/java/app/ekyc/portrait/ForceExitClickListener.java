package app.ekyc.portrait;

import android.view.View;

/**
 * The exit button: goes through the activity's back handling, which asks before leaving.
 */
public class ForceExitClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public ForceExitClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
