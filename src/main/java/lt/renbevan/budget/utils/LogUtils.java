/*
 * Thin wrappers that pass a tag and message unchanged to android.util.Log debug and error output.
 */
package lt.renbevan.budget.utils;

import android.util.Log;

/**
 * Logging helpers.
 */
public class LogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
