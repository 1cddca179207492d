/*
 * Shows every user notice as a long toast. Fixed texts from string resources cover API, auth,
 * network and credential errors, and server-provided text covers web-service failures. All of them
 * pass through showError.
 */
package lt.renbevan.budget.utils;

import android.content.Context;
import android.widget.Toast;

import lt.renbevan.budget.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notices shown to the user as toasts.
 */
public class NotificationUtils {

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void notificationApiError(Context context) {
        showError(context, context.getString(R.string.msg_api_error));
    }

    public static void notificationAuthError(Context context) {
        showError(context, context.getString(R.string.msg_auth_error));
    }

    public static void notificationNetworkError(Context context) {
        showError(context, context.getString(R.string.msg_network_error));
    }

    public static void notificationCredentialError(Context context) {
        showError(context, context.getString(R.string.msg_credential_error));
    }

    public static void notificationWsError(Context context, String message) {
        // The web-service message is appended directly after the network error text, with no
        // separator added here.
        showError(context, context.getString(R.string.msg_network_error) + message);
    }

    /**
     * Shows the message of the answer's ResultStatus, or the API error notice when it has none.
     */
    public static void showWrongResultsMessage(Context context, JSONObject response) {
        // A JSONException while reading the ResultStatus falls back to the generic API error
        // notice instead of propagating.
        try {
            showError(context, ObjectParser.getErrorMessageFromJSON(response).getMessage());
        } catch (JSONException e) {
            notificationApiError(context);
        }
    }
}
