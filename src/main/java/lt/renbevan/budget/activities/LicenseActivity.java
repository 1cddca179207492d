/*
 * Controls app entry using a stored auth token and a license record kept in SecurePreferences.
 * onCreate sends the user straight to MainActivity when a token exists. Otherwise it picks the
 * login, pending or request screen from the stored "license_issued_status". Both the request form
 * and the pending screen's check button go through getLicense. getLicense saves the account, then
 * stores the parsed license and moves on to login when the status is "ok", or shows the pending
 * screen for any other status. The pending and request screens are swapped with setContentView
 * inside this one activity.
 */
package lt.renbevan.budget.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import lt.renbevan.budget.R;
import lt.renbevan.budget.utils.NotificationUtils;
import lt.renbevan.budget.utils.ProgressUtils;
import lt.renbevan.budget.utils.SecurePreferences;
import lt.renbevan.budget.utils.Utils;
import lt.renbevan.budget.utils.WSRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseActivity extends AppCompatActivity {

    /**
     * Value written as the core module validity when the license gives a JSON null Validity.
     */
    public static final String LICENSE_VALID = "VALID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means no language was chosen, so the locale is only changed when one
        // is saved, and before any layout is inflated.
        String locale = settingsPrefs.getString(this.getString(R.string.pref_language_key), "");
        if (!locale.isEmpty())
            Utils.setLocale(locale, this);

        String Token =  Utils.GetAuthToken(this);
        // A non-empty token skips licensing entirely; finish removes this activity so the user
        // does not come back to it.
        if (!Token.isEmpty()){
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            this.finish();
        }else {

            SecurePreferences prefs = new SecurePreferences(getApplicationContext());
            // "ok" goes to login, any other stored status goes to the pending screen, and a
            // missing key shows the request form.
            if (prefs.contains("license_issued_status") && prefs.getString("license_issued_status", "").equals("ok")){
                startUserLogin();
            }else if (prefs.contains("license_issued_status")){
                showLicensePending();
            }else {
                showLicenseRequest();
            }
        }
    }

    /**
     * Open the login screen and close this one
     */
    private void startUserLogin(){
        Intent intentLogin = new Intent(this, LoginActivity.class);
        startActivity(intentLogin);
        LicenseActivity.this.finish();
    }

    /**
     * Get license via WS
     * @param username string
     * @param password string
     */
    private void getLicense(final String username, final String password){

        // Shown before the request; the success, wrong-status and error branches each dismiss it.
        final ProgressDialog progressDialog = ProgressUtils.getProgressDialog(LicenseActivity.this);
        progressDialog.show();

        WSRequest.WSRequestListener licenseRequestListener = new WSRequest.WSRequestListener(){
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The account is saved on every successful response, before the status is read, so
                // checkLicense can resend it later.
                rememberLicenseAccount(username, password);

                try {

                    JSONObject jsonLicense = jsonObject.getJSONObject("License");

                    // Only an "ok" status reaches processAndStoreLicense; any other status stores
                    // no license fields here, only the account saved above.
                    if (jsonLicense.getJSONObject("Issued").getString("Status").equals("ok")){
                        processAndStoreLicense(jsonLicense);
                        startUserLogin();

                     }else
                         showLicensePending();

                } catch (JSONException e) {

                    // Catches missing keys in the response and exceptions rethrown by
                    // processAndStoreLicense; in that case startUserLogin is not reached.
                    NotificationUtils.notificationApiError(LicenseActivity.this);
                }

                progressDialog.dismiss();
            }

            @Override
            public void onWrongResultStatus(JSONObject jsonObject) {

                progressDialog.dismiss();
                NotificationUtils.notificationAuthError(LicenseActivity.this);
            }

            @Override
            public void onError(String message) {

                progressDialog.dismiss();
                NotificationUtils.notificationNetworkError(LicenseActivity.this);
            }
        };

        // The password is md5-hashed only for the request; the remembered copy stays as typed, and
        // checkLicense hashes it again on resend.
        WSRequest.getLicense(getApplicationContext(), username, Utils.md5(password), licenseRequestListener);

    }

    /**
     * Process and store given license information to preferences
     * @param jsonLicense json
     * @throws JSONException parse exception
     */
    private void processAndStoreLicense(JSONObject jsonLicense) throws JSONException {

        // Exceptions are rethrown unchanged to the caller, and because commit is the last step, a
        // parse failure skips it.
        try {

            SecurePreferences prefs = new SecurePreferences(getApplicationContext());
            SecurePreferences.Editor editor = prefs.edit();

            editor.putString("license_issued_status", jsonLicense.getJSONObject("Issued").getString("Status"));
            editor.putString("license_issued_to", jsonLicense.getJSONObject("Issued").getString("IssuedTo"));

            JSONObject jsonApp = jsonLicense.getJSONObject("App");

            JSONArray settings= jsonApp.getJSONArray("Settings");
            // Stays null when no setting has Id "Budget-api_url", and null is then stored.
            String wsUrl = null;
            for (int i = 0; i < settings.length(); i++) {
                JSONObject setting = settings.getJSONObject(i);
                // The break keeps the first matching setting.
                if (setting.getString("Id").equals("Budget-api_url")){
                    wsUrl = setting.getString("Value");
                    break;
                }
            }
            editor.putString("license_app_settings_ws_url", wsUrl);
            editor.putString("license_app_name", jsonApp.getString("Name"));

            JSONArray jsonModules = jsonLicense.getJSONArray("Modules");

            int i = 0;
            while (jsonModules.length() > i){

                JSONObject currentModule = jsonModules.getJSONObject(i);

                // Only modules with Id "BudgetDr-Core" write a validity; with several matches the
                // last one wins, and with none the key is not written.
                if (currentModule.getJSONObject("Module").getString("Id").equals("BudgetDr-Core")){
                    if (currentModule.isNull("Validity")){
                        editor.putString("license_modules_core_validity", LicenseActivity.LICENSE_VALID);
                    }else {
                        editor.putString("license_modules_core_validity", currentModule.getString("Validity"));
                    }
                }
                i++;
            }

            editor.commit();

        }catch (JSONException e ) {
            throw e;
        }
    }

    /**
     * Store given license account information to preferences
     * @param userName string
     * @param password string
     */
    private void rememberLicenseAccount(String userName, String password) {

        SecurePreferences prefs = new SecurePreferences(getApplicationContext());

        SecurePreferences.Editor edit = prefs.edit();
        edit.putString("license_username", userName);
        edit.putString("license_password", password);
        edit.commit();

    }

    /**
     * show license pending layout
     */
    private void showLicensePending(){

        // Replaces the current layout, so the buttons must be looked up again after each switch.
        setContentView(R.layout.activity_license_pending);

        Button btnLicenseCheck = (Button) findViewById(R.id.btn_license_check);
        Button btnLicenseChange = (Button) findViewById(R.id.btn_license_change);

        btnLicenseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLicense();
            }
        });

        btnLicenseChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the saved account and license data, then reuses this activity for the
                // request form.
                Utils.removeLicenseAccount(getApplicationContext());
                Utils.removeLicenseInformation(getApplicationContext());
                showLicenseRequest();
            }
        });
    }

    /**
     * show initial license request layout
     */
    private void showLicenseRequest(){

        setContentView(R.layout.activity_license);

        Button btnRequestLicense = (Button) findViewById(R.id.btn_license_request);
        final EditText txtUserName = (EditText) findViewById(R.id.txt_license_username);
        final EditText txtPassword = (EditText) findViewById(R.id.txt_license_password);

        btnRequestLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                // Raw text is passed on; getLicense does the hashing.
                getLicense(txtUserName.getText().toString(), txtPassword.getText().toString());
            }
        });
    }

    /**
     * Recheck given license information
     */
    public void checkLicense(){

        SecurePreferences prefs = new SecurePreferences(getApplicationContext());
        // With nothing stored, empty strings are sent as the credentials.
        String username = prefs.getString("license_username", "");
        String password = prefs.getString("license_password", "");

        getLicense(username, password);

    }

    /**
     * Back does nothing, so this screen cannot be left with the back key.
     */
    @Override
    public void onBackPressed(){}
}
