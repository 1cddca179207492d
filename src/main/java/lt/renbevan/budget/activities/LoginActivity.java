/*
 * Signs the user in after licensing. The button hashes the typed password with md5 and calls
 * userLogin. userLogin asks the web service for a session ID and stores it as the auth token.
 * getUserCredentials then fetches the name and surname, stores them, and starts
 * WSRequestHandlers.getAllData. One ProgressDialog is passed along this chain and dismissed where
 * each path ends. The menu shows the about dialog or drops the license and returns to
 * LicenseActivity.
 */
package lt.renbevan.budget.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import lt.renbevan.budget.R;
import lt.renbevan.budget.dialogs.AboutDialog;
import lt.renbevan.budget.utils.NotificationUtils;
import lt.renbevan.budget.utils.ProgressUtils;
import lt.renbevan.budget.utils.Utils;
import lt.renbevan.budget.utils.WSRequest;
import lt.renbevan.budget.utils.WSRequestHandlers;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /**
         * Init layout view
         */

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(this.getString(R.string.app_name));
        }

        /**
         * Init button action
         */
        Button btnConnect = findViewById(R.id.btn_login);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(findViewById(R.id.txt_login_username).getWindowToken(), 0);
                imm.hideSoftInputFromWindow(findViewById(R.id.txt_login_password).getWindowToken(), 0);

                String username = ((TextView) findViewById(R.id.txt_login_username)).getText().toString();
                // Hashing happens here, so userLogin expects a password that is already hashed.
                String password = Utils.md5(((TextView) findViewById(R.id.txt_login_password)).getText().toString());

                userLogin(username, password);
            }
        });

    }

    /**
     * Get Session ID by the given user credentials
     * @param username string
     * @param password string
     */
    public void userLogin(String username, String password){

        final ProgressDialog progressDialog = ProgressUtils.getProgressDialog(LoginActivity.this);
        progressDialog.show();

        WSRequest.WSRequestListener wrUserLogin = new WSRequest.WSRequestListener(){
            @Override
            public void onSuccess(JSONObject jsonObject) {

                String sessionID = "";

                try {

                    sessionID = jsonObject.getJSONObject("Session").getString("Id");

                    // An empty Id is treated like a malformed response, so it reaches the API
                    // error branch and no token is stored.
                    if (sessionID.isEmpty())
                        throw new JSONException("");

                    // getUserCredentials is given only the context, not the session ID, so the
                    // token is stored first.
                    Utils.SetAuthToken(getApplicationContext(), sessionID);
                    // The dialog is left showing and handed on; it is dismissed by the next
                    // request's listener.
                    getUserCredentials(progressDialog);

                } catch (JSONException e) {

                    progressDialog.dismiss();
                    NotificationUtils.notificationApiError(LoginActivity.this);
                    e.printStackTrace();
                }


            }

            @Override
            public void onWrongResultStatus(JSONObject jsonObject) {

                progressDialog.dismiss();
                NotificationUtils.notificationAuthError(LoginActivity.this);

            }

            @Override
            public void onError(String message) {

                progressDialog.dismiss();
                NotificationUtils.notificationNetworkError(LoginActivity.this);

            }
        };

        WSRequest.userLogin(getApplicationContext(), username, password, wrUserLogin);

    }

    /**
     * Remove current user account data
     * @param context Application context
     */
    public static void removeAccount(Context context){
        // An empty token is what LicenseActivity.onCreate treats as having no session.
        Utils.SetAuthToken(context, "");
    }


    /**
     * Get user credentials by the given Session ID to retrieve user name and surname
     * @param progressDialog ProgressDialog reference
     */
    public void getUserCredentials(final ProgressDialog progressDialog){

        // The dialog is shown again if it is not already visible, so this method can also start
        // with a fresh dialog.
        if (!progressDialog.isShowing())
            progressDialog.show();

        WSRequest.WSRequestListener wrUserCredListener = new WSRequest.WSRequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Dismissed before parsing, so any API error notice appears after the dialog has
                // closed.
                progressDialog.dismiss();

                try{
                    String name = jsonObject.getString("Name");
                    String surname = jsonObject.getString("Surname");
                    Utils.setUserData(LoginActivity.this, name, surname);

                    WSRequestHandlers wsRequestHandlers = new WSRequestHandlers(LoginActivity.this);
                    // This activity does not finish itself here; what follows is left to
                    // getAllData.
                    wsRequestHandlers.getAllData();

                } catch (JSONException e) {

                    NotificationUtils.notificationApiError(LoginActivity.this);
                    e.printStackTrace();
                }

            }

            @Override
            public void onWrongResultStatus(JSONObject jsonObject) {

                progressDialog.dismiss();
                // A rejected status at this step is reported as a credential error, while the
                // login step reports it as an auth error.
                NotificationUtils.notificationCredentialError(LoginActivity.this);
            }

            @Override
            public void onError(String message) {

                progressDialog.dismiss();
                NotificationUtils.notificationNetworkError(LoginActivity.this);
            }
        };

        WSRequest.getUserCredentials(getApplicationContext(), wrUserCredListener);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_about:
                AboutDialog aboutDialog = new AboutDialog(this);
                aboutDialog.setOwnerActivity(this);
                aboutDialog.show();
                break;

            // Drops the license account and data, then finishes so LicenseActivity decides afresh
            // which screen to show.
            case R.id.action_change_license:
                Utils.removeLicenseAccount(getApplicationContext());
                Utils.removeLicenseInformation(getApplicationContext());
                Intent intentLicense = new Intent(this, LicenseActivity.class);
                startActivity(intentLicense);
                this.finish();
                break;
        }

        // Returns false for every item, including the two that are handled.
        return false;
    }



    /**
     * Back is ignored, so the login screen can only be left by signing in or changing the license.
     */
    @Override
    public void onBackPressed() {

    }



}
