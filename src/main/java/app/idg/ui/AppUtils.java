/*
 * Static helpers for the UI layer: time formatting, network and emulator checks, asset-backed view
 * backgrounds, dp conversion and parsing of JSON strings. Most helpers parse a JSON string and
 * report whether its tampering section holds a given warning code, or whether its is_legal flag is
 * yes. Each builds its own JSONObject and returns false when keys are missing or parsing fails.
 * parseFloatList and allAboveThreshold work as a pair: the first turns a bracketed number list
 * into floats, and the second tests each float against SdkConfig.matchThresholdFloat.
 */
package app.idg.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static long lastCheckTime = 0;

    public static String formatTime(Date input) {
        // Formats 24-hour time followed by day/month/year, using the default locale and time zone.
        // A new formatter is built on each call.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        return dateFormat.format(input.getTime());
    }

    public static boolean isNetworkConnected(Context mContext) {
        // Returns false when the service is absent or getActiveNetworkInfo returns null, which
        // means there is no active network.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
        }
        return false;
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        return s.trim().isEmpty();
    }

    public static boolean isLollipopOrLater() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        return currentApiVersion >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. The work is posted to
     * the UI thread because view backgrounds must be set there.
     */
    public static void loadBackgroundFromAssets(final View view, final Context context, final String bgFile) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the asset stream even if decoding fails. A missing
                // file raises IOException, which is only logged.
                try (InputStream ims = context.getResources().getAssets().open(bgFile)) {
                    // decode a drawable from the asset stream
                    Drawable d = Drawable.createFromStream(ims, null);
                    // set it as the view's background
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Below Jelly Bean nothing is set, since setBackground needs that API
                        // level.
                        view.setBackground(d);
                    }
                } catch (IOException ex) {
                    logException(ex);
                }
            }
        });
    }

    public static void logException(Exception ex) {
        ex.printStackTrace();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 10 dp at density 2.75 gives 27.5,
        // returned as 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    public static boolean isEmulator() {
        // Returns true as soon as any single build property matches one of these patterns; one
        // match is enough.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                "QC_Reference_Phone".equals(Build.BOARD) ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.HOST.startsWith("Build") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk".equals(Build.PRODUCT);
    }


    /**
     * Reads object.tampering.is_legal and returns true only for the exact string yes. In org.json,
     * a missing key makes getJSONObject or getString throw JSONException rather than return null.
     * So absent fields end in the catch with false, and any other Throwable also yields false.
     */
    public static boolean isTamperingLegal(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getString("is_legal") == null) {
                return result;
            }
            result = json.getJSONObject("object").getJSONObject("tampering").getString("is_legal").equals("yes");
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            return result;
        }
        return result;
    }

    /**
     * Returns true if object.tampering.warning contains the exact string id_sua_xoa; for example,
     * ["x", "id_sua_xoa"] matches at index 1. Elements are compared with equals against a String,
     * so a non-string element never matches.
     */
    public static boolean hasDeleteEditWarning(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("id_sua_xoa")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            // A return in finally runs on every path and discards any exception in flight, so bad
            // JSON or a missing key ends as false.
            return result;
        }
    }

    /**
     * Same lookup as hasDeleteEditWarning, matching id_ko_hop_le.
     */
    public static boolean hasInvalidIdWarning(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("id_ko_hop_le")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }



    /**
     * Same lookup as hasDeleteEditWarning, matching id_dob_ko_khop.
     */
    public static boolean hasDobMismatch(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("id_dob_ko_khop")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Same lookup as hasDeleteEditWarning, matching id_gender_ko_khop.
     */
    public static boolean hasGenderMismatch(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("id_gender_ko_khop")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Same lookup as hasDeleteEditWarning, matching id_post_code_ko_khop.
     */
    public static boolean hasPostCodeMismatch(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("id_post_code_ko_khop")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Same lookup as hasDeleteEditWarning, matching invalid_dob.
     */
    public static boolean hasInvalidDob(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("object") == null || json.getJSONObject("object").getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("invalid_dob")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Drops the first and last characters, splits on commas and parses each part. Float.parseFloat
     * trims spaces, so "[0.9, 0.75]" gives [0.9, 0.75].
     */
    public static List<Float> parseFloatList(String s) {
        List<Float> list = new ArrayList<Float>();
        try {
            s = s.substring(1, s.length() - 1);
            String[] arr = s.split(",");
            for (int i = 0; i < arr.length; i++) {
                list.add(Float.parseFloat(arr[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only a value strictly below the threshold fails. With threshold 0.8, [0.85, 0.8] is true and
     * [0.9, 0.79] is false. An empty list is true, and a null element throws when unboxed.
     */
    public static boolean allAboveThreshold(List<Float> data) {
        for (float num : data) {
            if (num < SdkConfig.matchThresholdFloat) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same warning lookup, except tampering sits at the top level rather than under object;
     * matches den_trang_ko_hop_le.
     */
    public static boolean hasInvalidBackground(String data) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json.getJSONObject("tampering") == null) {
                return result;
            }
            if (json.getJSONObject("tampering").getJSONArray("warning") == null) {
                return result;
            }
            JSONArray jsArray = json.getJSONObject("tampering").getJSONArray("warning");
            if (jsArray == null || jsArray.length() <= 0) {
                return result;
            }
            for (int i = 0; i < jsArray.length(); i++) {
                if (jsArray.get(i).equals("den_trang_ko_hop_le")) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }
}
