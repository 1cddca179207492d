/*
 * Supplies the values the request body carries (device id, a fixed license key, the language
 * preference and the stored auth token), turns method paths into full service URLs, and shows
 * error messages when a context is available.
 */
package lt.renbevan.budget.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import lt.renbevan.budget.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSUtils {

    private final static String BUDGET_LICENSE_KEY = "Budget#1.0.0.0";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLicenseKey() {
        return BUDGET_LICENSE_KEY;
    }

    public static String getLanguageCode(Context context) {
        // Falls back to en when the language preference is unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_language_key), "en");
    }

    public static String getAuthToken(Context context) {
        // Returns an empty string when no token is stored, and that empty string is then sent as
        // Session.Id.
        return new SecurePreferences(context).getString("auth_token", "");
    }

    /**
     * A path such as /Modules/x becomes the stored base URL followed by /Modules/x. The check
     * ignores case, so anything starting with http or HTTP passes through unchanged, and an unset
     * base leaves the bare path.
     */
    public static String getWsUrl(Context context, String wsMethod) {
        SecurePreferences securePreferences = new SecurePreferences(context);
        // Relative method paths are resolved against the stored web service base URL
        if (!wsMethod.toLowerCase().startsWith("http")) {
            wsMethod = securePreferences.getString("license_app_settings_ws_url", "") + wsMethod;
        }
        return wsMethod;
    }

    public static void showErrorMessage(Context context, String message) {
        // With a null context nothing is shown.
        if (context != null) {
            NotificationUtils.showError(context, message);
        }
    }

    public static void showErrorMessage(Context context, JSONObject response) {
        if (context != null) {
            try {
                // Shows the message that ObjectParser extracts from the response; if that throws
                // JSONException, the exception's own message is shown instead.
                NotificationUtils.showError(context, ObjectParser.getErrorMessageFromJSON(response).getMessage());
            } catch (JSONException e) {
                NotificationUtils.showError(context, e.getMessage());
            }
        }
    }
}
