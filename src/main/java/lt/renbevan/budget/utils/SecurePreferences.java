package lt.renbevan.budget.utils;

import android.content.Context;

/**
 * Encrypted preferences of the app, handed on to the secure-preferences library.
 */
public class SecurePreferences extends com.securepreferences.SecurePreferences {

    public SecurePreferences(Context context) {
        super(context);
    }
}
