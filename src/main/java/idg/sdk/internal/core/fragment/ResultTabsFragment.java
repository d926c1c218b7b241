/*
 * Builds the result screen from two tabs and a finish button. onCreateView inflates the layout,
 * records RESULT as BaseFragment.currentUiState and creates the OCR and validation tabs.
 * onViewCreated then takes the activity's presenter and validationFragment and adds both as child
 * fragments. It switches between them on tab selection by showing one and hiding the other. The
 * finish button forwards to listener, which the host assigns.
 */
package idg.sdk.internal.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.ekyc.portrait.BaseFragment;
import app.ekyc.sdk.core.activity.BaseOcrActivity;

/**
 * The result screen of the full flow: tab 0 the activity's OcrPresenter, tab 1 its
 * ValidationResultFragment (both added at once, so the worker's updates find their views), and a
 * finish button.
 */
public class ResultTabsFragment extends BaseFragment {

    /**
     * Callback for the finish button.
     */
    public interface Listener {
        void onFinishRequested();
    }

    /**
     * Stays null until the host assigns it, and while null, finish taps do nothing.
     */
    public Listener listener;
    /**
     * Kept as a field because onViewCreated attaches the selection listener after onCreateView has
     * built the tabs.
     */
    public TabLayout tabLayout;

    public static ResultTabsFragment newInstance() {
        Bundle args = new Bundle();
        ResultTabsFragment fragment = new ResultTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_result_tabs, container, false);
        // Written on every view creation, so a recreated view marks the RESULT state again.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.RESULT.getValue();
        tabLayout = view.findViewById(R.id.tabLayout);
        // Tab order must match the tabs array in onViewCreated: position 0 is the OCR tab and
        // position 1 the validation tab.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_ocr));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_validation));
        view.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDoubleClick drops rapid repeat taps before the listener runs.
                if (!isDoubleClick() && listener != null) {
                    listener.onFinishRequested();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseOcrActivity activity = getCameraActivity();
        // Both fragments are owned by the activity. The array is final so the anonymous listener
        // can index it by tab position.
        final Fragment[] tabs = {activity.presenter, activity.validationFragment};
        // commitNow runs synchronously, so both child views exist when this method returns. The
        // second starts hidden because the first tab added to a TabLayout is the selected one.
        getChildFragmentManager().beginTransaction()
                .add(R.id.tabContent, tabs[0])
                .add(R.id.tabContent, tabs[1])
                .hide(tabs[1])
                .commitNow();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 1 - position picks the other fragment, which holds only while there are exactly
                // two tabs. For example, selecting tab 1 shows tabs[1] and hides tabs[0].
                getChildFragmentManager().beginTransaction()
                        .show(tabs[tab.getPosition()])
                        .hide(tabs[1 - tab.getPosition()])
                        .commitNow();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // the newly selected tab hides this one
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // already on show
            }
        });
    }
}
