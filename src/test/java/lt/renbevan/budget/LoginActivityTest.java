/*
 * Robolectric tests of the login screen with a valid licence already granted against the test web
 * services. They check four things: that a successful login stores a token and user data and fills
 * the local database before the main screen opens, how a refused login and an unreachable service
 * are reported, and the about and change-licence menu items. The static logIn helper is shared
 * with MainActivityTest, which reaches the main screen the same way a user does.
 */
package lt.renbevan.budget;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lt.renbevan.budget.activities.LicenseActivity;
import lt.renbevan.budget.activities.LoginActivity;
import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.SecurePreferences;
import lt.renbevan.budget.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from a VALID licence whose service URL is the freshly started test
        // services.
        TestSupport.grantLicence(app, TestSupport.startStandIns(), "VALID");
    }

    /** Logs in through the login screen and returns the activity it starts, or null. */
    static Intent logIn(LoginActivity activity, String userName, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.txt_login_username)).setText(userName);
        ((EditText) activity.findViewById(R.id.txt_login_password)).setText(password);
        // Login is asynchronous, so the result is polled instead of read right after the click.
        activity.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        final Intent[] started = new Intent[1];
        // Polling ends on whichever comes first, a started activity or a toast. On failure only
        // the toast appears, and the helper returns null.
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return started[0];
    }

    @Test
    public void loginLoadsDataAndOpensMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent started = logIn(activity, "jonas", "jonas123");

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The assertions below describe what the test services return on login: two budget objects
        // with the first flagged main, three element groups, and four elements. The first element
        // has a file-provider icon URI and the second has none, and there are budget amounts for
        // the current month.
        assertFalse(Utils.GetAuthToken(app).isEmpty());
        assertEquals("Jonas Petraitis", Utils.getUserData(app));
        BudgetDBAdapter db = new BudgetDBAdapter(app);
        List<BudgetObject> objects = db.getBudgetObjects();
        assertEquals(2, objects.size());
        assertEquals(1, objects.get(0).getIsMain());
        assertEquals(3, db.getBudgetElementGroups().size());
        List<BudgetElement> elements = db.getBudgetElements();
        assertEquals(4, elements.size());
        assertTrue(elements.get(0).getUriString().startsWith("content://lt.renbevan.budget.fileprovider/"));
        assertNull(elements.get(1).getUriString());
        assertFalse(db.getBudgetAmounts(Utils.getDisplayDates().get(1), objects.get(0)).isEmpty());
    }

    @Test
    public void failedLoginShowsNoticeAndStoresNoToken() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(logIn(activity, "jonas", "wrong"));
        assertEquals(app.getString(R.string.msg_auth_error), ShadowToast.getTextOfLatestToast());
        // A failed login must leave the token empty, not unset or partly written.
        assertEquals("", Utils.GetAuthToken(app));

        // The toast from the first attempt is cleared. Otherwise logIn's wait would stop at once
        // on that old toast.
        ShadowToast.reset();
        // Points the licence at an address where no service answers, to provoke the network error
        // path.
        TestSupport.grantLicence(app, "http://127.0.0.1:1", "VALID");
        assertNull(logIn(activity, "jonas", "jonas123"));
        assertEquals(app.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.GetAuthToken(app));
    }

    @Test
    public void menuShowsAboutAndChangesLicence() {
        // visible() attaches the window so the about dialog can be shown and its decor view
        // searched for text.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Dialog about = ShadowDialog.getLatestDialog();
        List<String> texts = TestSupport.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Test Company"));
        assertTrue(texts.contains(app.getString(R.string.app_name)));
        assertTrue(texts.contains(app.getString(R.string.msg_end_user_license)));

        // Changing the licence clears the issued status, moves to the licence screen and finishes
        // login.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_license));
        assertFalse(new SecurePreferences(app).contains("license_issued_status"));
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(about);
    }
}
