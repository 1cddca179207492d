package lt.renbevan.budget.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import lt.renbevan.budget.R;

/**
 * Settings screen: language and whether a receipt photo is required. The values live in the
 * default shared preferences under R.string.pref_language_key and R.string.pref_receipt_photo_key.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
