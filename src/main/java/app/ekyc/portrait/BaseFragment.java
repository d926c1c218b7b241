/*
 * Shared base for the SDK's fragments. It keeps one toast on screen at a time and ignores taps
 * that come within a second of the last accepted one. It raises the window brightness while saving
 * the system value for a later restore, returns the host when it is a BaseOcrActivity, and shows a
 * blocking HTML error dialog whose button ends the process. raiseScreenBrightness must run before
 * restoreScreenBrightness, because the restore reads the value the raise saved.
 */
package app.ekyc.portrait;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.ekyc.sdk.core.activity.BaseOcrActivity;

public class BaseFragment extends Fragment {

    /**
     * Elapsed-realtime milliseconds of the last accepted tap; starting at 0 lets the first tap
     * through once the device has been up for a second.
     */
    public long lastClickTime = 0L;
    /**
     * System brightness on its 0 to 255 scale, saved by raiseScreenBrightness; it stays 0 when the
     * setting cannot be read.
     */
    public int screenBrightness = 0;
    public Toast toast;
    /**
     * Static, so every fragment instance reads and writes one shared UI state value;
     * PortraitFragment sets it in onCreateView.
     */
    public static int currentUiState = SDKEnum.UIFragmentEnum.INIT.getValue();

    public BaseFragment() {
    }

    public void showToast(String msg) {
        // Cancelling the previous toast first makes a new message replace it instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isDoubleClick() {
        try {
            long currentElapsedTimeMs = SystemClock.elapsedRealtime();
            // A rejected tap does not move lastClickTime, so the window counts from the last
            // accepted tap: with taps at 5000, 5600 and 6100 ms, 5600 is rejected and 6100 passes
            // because 6100 - 5000 = 1100.
            if (currentElapsedTimeMs - lastClickTime < 1000) {
                Log.d("IDG_BaseActivity", "double click");
                return true;
            }

            lastClickTime = currentElapsedTimeMs;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void raiseScreenBrightness() {
        if (getActivity() != null) {
            int currentBrightness = 0;
            try {
                currentBrightness = (getActivity() != null) ? Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) : 0;
            } catch (Settings.SettingNotFoundException e1) {
                e1.printStackTrace();
            }
            screenBrightness = currentBrightness;
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // The override applies to this window only; the system brightness setting is left
            // unchanged.
            lp.screenBrightness = 0.80f;
            getActivity().getWindow().setAttributes(lp);
        }

    }

    public void restoreScreenBrightness() {
        if (getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Window brightness is a 0 to 1 fraction, so the saved value is scaled, e.g. 204 /
            // 255f = 0.8f.
            lp.screenBrightness = screenBrightness / 255f;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    public BaseOcrActivity getCameraActivity() {
        if (getActivity() instanceof BaseOcrActivity) {
            return (BaseOcrActivity) getActivity();
        } else
            return null;
    }


    public void showErrorDialog(String txt) {
        if (getActivity() != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The custom layout must contain text_message and btnYes, which are looked up only
            // after the dialog is shown.
            final View view = ((Fragment) this).getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            // Touches outside the dialog do not dismiss it, which leaves the button as the way
            // out.
            alertDialog.setCanceledOnTouchOutside(false);
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            alertDialog.show();

            TextView text_message = view.findViewById(R.id.text_message);
            Button btnYes = view.findViewById(R.id.btnYes);
            // FROM_HTML_MODE_COMPACT exists from API 24, so older devices use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text_message.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT));

            } else {
                text_message.setText(Html.fromHtml(txt));
            }
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Ends the whole app process, not just this screen.
                    System.exit(0);
                }
            });


        }
    }

}
