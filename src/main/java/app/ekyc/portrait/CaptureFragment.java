/*
 * Inflates the document type layout, marks the shared UI state as INIT, and wires four buttons so
 * that a tap passes that type's numeric value to the listener the host sets. Taps that
 * isDoubleClick filters out, or taps made before a listener is set, are dropped.
 */
package app.ekyc.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

/**
 * The document type chooser shown first when SdkConfig.showTutorial is set: one button per
 * document type, handed to the listener.
 */
public class CaptureFragment extends BaseFragment {

    public interface CaptureFragmentListener {
        void onDocumentTypeSelected(int documentType);
    }

    public CaptureFragmentListener listener;

    /**
     * The arguments bundle stays empty, since the fragment takes no parameters.
     */
    public static CaptureFragment newInstance() {
        Bundle args = new Bundle();
        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_document_type, container, false);
        // currentUiState is static, so this records, for every BaseFragment, that the chooser
        // screen is showing.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.INIT.getValue();
        bind(view, R.id.btnIdentityCard, SDKEnum.DocumentTypeEnum.IDENTITY_CARD);
        bind(view, R.id.btnPassport, SDKEnum.DocumentTypeEnum.PASSPORT);
        bind(view, R.id.btnMilitaryCard, SDKEnum.DocumentTypeEnum.MILITARY_CARD);
        bind(view, R.id.btnDriverLicense, SDKEnum.DocumentTypeEnum.DRIVER_LICENSE);
        return view;
    }

    /**
     * Each call makes its own click listener that captures the given type, so the buttons never
     * share a value.
     */
    public final void bind(View view, int buttonId, final SDKEnum.DocumentTypeEnum type) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick() && listener != null) {
                    listener.onDocumentTypeSelected(type.getValue());
                }
            }
        });
    }
}
