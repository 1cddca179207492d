/*
 * Robolectric tests of the licence screen against the test web services started by TestSupport.
 * They cover three paths: a refused licence request, the pending state with its check and
 * change-account actions, and the routing a granted licence triggers. Each test inspects toasts,
 * the views still present, the next started activity and the keys left in the encrypted
 * preferences.
 */
package lt.renbevan.budget;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import lt.renbevan.budget.activities.LicenseActivity;
import lt.renbevan.budget.activities.LoginActivity;
import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.utils.SecurePreferences;
import lt.renbevan.budget.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    private Application app;
    private String wsUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Returns the base URL of the services, which startRoutesByStoredLicenceAndToken passes to
        // grantLicence.
        wsUrl = TestSupport.startStandIns();
    }

    @Test
    public void refusedRequestShowsNoticeAndKeepsRequestScreen() throws Exception {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_license_username)).setText("jonas");
        ((EditText) activity.findViewById(R.id.txt_license_password)).setText("secret");
        // The request runs asynchronously, so the test waits for a toast before asserting.
        activity.findViewById(R.id.btn_license_request).performClick();

        TestSupport.waitForToast();
        assertEquals(app.getString(R.string.msg_auth_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.btn_license_request));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused request must leave no issued status behind, otherwise the next start would
        // route past the request form.
        assertFalse(new SecurePreferences(app).contains("license_issued_status"));
    }

    @Test
    public void pendingScreenChecksAgainAndChangesAccount() throws Exception {
        // Seeds the state a pending request leaves, so the activity opens on the pending screen
        // with its check and change buttons.
        new SecurePreferences(app).edit().putString("license_issued_status", "pending")
                .putString("license_username", "jonas").putString("license_password", "secret").commit();
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();

        activity.findViewById(R.id.btn_license_check).performClick();
        TestSupport.waitForToast();
        assertEquals(app.getString(R.string.msg_auth_error), ShadowToast.getTextOfLatestToast());
        // After a refused check, the pending screen with its check button must still be shown.
        assertNotNull(activity.findViewById(R.id.btn_license_check));

        // Changing the account returns to the request form and must clear both the issued status
        // and the stored user name.
        activity.findViewById(R.id.btn_license_change).performClick();
        assertNotNull(activity.findViewById(R.id.btn_license_request));
        SecurePreferences prefs = new SecurePreferences(app);
        assertFalse(prefs.contains("license_issued_status"));
        assertFalse(prefs.contains("license_username"));
    }

    @Test
    public void startRoutesByStoredLicenceAndToken() {
        // A language preference is stored before launch to show that the licence screen applies it
        // to the default Locale.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_language_key), "lt").commit();
        TestSupport.grantLicence(app, wsUrl, "VALID");
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals("lt", Locale.getDefault().getLanguage());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a token stored, the same valid licence now routes to the main screen instead of
        // login. This shows that routing depends on both values.
        Utils.SetAuthToken(app, "session");
        activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
