/*
 * Robolectric tests of the main screen, reached through a real login so the database holds what
 * login loads. Several paths are covered. Purchases inserted straight into the database are
 * expected in the right month tab with budget progress. Choosing another budget object switches
 * the main flag, lists and subtitle. Sync sends unexported documents and their photos, then
 * applies the server's document set, or fails and sends nothing. The graph shows budget and
 * per-group spending. The menu opens about and settings and logs out. The static helpers build
 * purchases and read the texts listed on a page.
 */
package lt.renbevan.budget;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import budgetstub.BudgetServiceStub;
import lt.renbevan.budget.activities.SettingsActivity;
import lt.renbevan.budget.constants.FragmentConstants;
import lt.renbevan.budget.utils.ImageUtils;

import static android.os.Looper.getMainLooper;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import lt.renbevan.budget.activities.LicenseActivity;
import lt.renbevan.budget.activities.LoginActivity;
import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.adapters.BudgetPeriodTabsAdapter;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.SecurePreferences;
import lt.renbevan.budget.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The current and previous month keys come from the same source the tab adapter uses.
     * Appending two digits gives a day inside that month for test documents.
     */
    static final String CURRENT = Utils.getDisplayDates().get(1);
    static final String PREVIOUS = Utils.getDisplayDates().get(0);

    Application app;
    BudgetDBAdapter db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new BudgetDBAdapter(app);
        TestSupport.grantLicence(app, TestSupport.startStandIns(), "VALID");
    }

    /** Logs in as the user does, so the data is loaded the way login loads it. */
    static MainActivity openMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent that login started is reused, so the main screen opens exactly as after a
        // user login.
        return Robolectric.buildActivity(MainActivity.class, LoginActivityTest.logIn(login, "jonas", "jonas123"))
                .setup().visible().get();
    }

    /**
     * Builds a document whose amounts are assigned by position to elements 11, 12, 21 and 31, so
     * at most four amounts fit. The receipt total is their sum: amounts 12.5 and 7.5 give 20.0.
     */
    static PurchaseDoc purchase(String id, String objectId, String seller, String date, int snapshotId, double... amounts) {
        double total = 0;
        PurchaseDoc doc = new PurchaseDoc(id, objectId, seller, date, "", 0, snapshotId, 1);
        int[] elementIds = {11, 12, 21, 31};
        // A fifth amount would read past elementIds and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < amounts.length; i++) {
            doc.getPurchaseElements().add(new PurchaseElement(id, amounts[i], null, elementIds[i]));
            total += amounts[i];
        }
        doc.setReceiptAmount(total);
        return doc;
    }

    static View page(MainActivity activity, int position) {
        BudgetPeriodTabsAdapter adapter = (BudgetPeriodTabsAdapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        // Position 0 maps to last month's fragment and any other value to this month's, mirroring
        // the tab order.
        return (position == 0 ? adapter.getLastMonthListFragment() : adapter.getThisMonthListFragment()).getView();
    }

    static List<String> listed(View page) {
        // The recycler view is laid out first so its rows exist before their texts are collected.
        return TestSupport.texts(TestSupport.layOut(page.findViewById(R.id.rv_current_month_purchases)));
    }

    @Test
    public void expiredCoreLicenceReturnsToLicenceScreen() throws Exception {
        MainActivity activity = openMainScreen();
        // The first start shows the licence is valid, so the later finishing is caused only by the
        // stored validity below.
        assertFalse(activity.isFinishing());

        // Stores a core validity value in the past together with a licence user name. The next
        // main screen must then reject the licence and clear both keys.
        new SecurePreferences(app).edit().putString("license_username", "jonas")
                .putString("license_modules_core_validity", "2020.01.31").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SecurePreferences prefs = new SecurePreferences(app);
        assertFalse(prefs.contains("license_issued_status"));
        assertFalse(prefs.contains("license_username"));
    }

    @Test
    public void monthTabsListMainObjectsDocumentsWithBudget() throws Exception {
        // Logging in fills the database, and the first screen is closed so the new one reads the
        // inserted documents in onCreate.
        openMainScreen().finish();
        // Document a belongs to the main object 101, b to last month, and c to the other object.
        // Only a and b may be listed.
        db.insertPurchaseDoc(purchase("a", "101", "Maxima", CURRENT + "05", 0, 12.5, 7.5));
        db.insertPurchaseDoc(purchase("b", "101", "Iki", PREVIOUS + "20", 3, 40));
        db.insertPurchaseDoc(purchase("c", "102", "Rimi", CURRENT + "06", 0, 9));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Utils.formatDisplayDate(CURRENT, lt.renbevan.budget.types.DateType.YearMonth),
                pager.getAdapter().getPageTitle(1));
        View current = page(activity, 1);
        assertEquals(Arrays.asList(Utils.formatDisplayDate(CURRENT + "05", lt.renbevan.budget.types.DateType.YearMonthDay),
                "Maxima", "20.00"), listed(current));
        // The expected progress is the group budget of 620 with 20 spent, so 600 remains, matching
        // document a's 12.5 plus 7.5.
        assertEquals(app.getString(R.string.format_progress, 620.0, 20.0, 600.0),
                ((TextView) current.findViewById(R.id.txt_progress_values)).getText().toString());
        assertEquals(Arrays.asList(Utils.formatDisplayDate(PREVIOUS + "20", lt.renbevan.budget.types.DateType.YearMonthDay),
                "Iki", "40.00"), listed(page(activity, 0)));
    }

    @Test
    public void chosenBudgetObjectBecomesMainAndListsItsDocuments() throws Exception {
        MainActivity activity = openMainScreen();
        // The document is inserted after the screen opened, so it can only appear through the
        // refresh triggered by the object choice.
        db.insertPurchaseDoc(purchase("c", "102", "Rimi", CURRENT + "06", 0, 9));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_budget_object));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView objects = (RecyclerView) TestSupport.layOut(picker.findViewById(R.id.rv_budget_objects));
        // Clicks the second object in the picker, the one flagged non-main after login.
        objects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_budget_object_item).performClick();

        assertFalse(picker.isShowing());
        List<BudgetObject> stored = db.getBudgetObjects();
        // The choice is persisted: the flags swap in the database and are not only held in the
        // activity.
        assertEquals(0, stored.get(0).getIsMain());
        assertEquals(1, stored.get(1).getIsMain());
        assertTrue(listed(page(activity, 1)).contains("Rimi"));
        // Last month has no documents for the new object, so that list must now be empty.
        assertTrue(listed(page(activity, 0)).isEmpty());
        assertEquals("Kaunas warehouse", activity.getSupportActionBar().getSubtitle());
    }

    View openSync(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // Idles the main looper so the dialog fragment is attached and has a view before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(FragmentConstants.SYNC_DIALOG).getView();
    }

    static String status(View view) {
        return ((TextView) view.findViewById(R.id.txt_sync_status)).getText().toString();
    }

    @Test
    public void syncSendsDocumentsWithPhotosThenAppliesServerChanges() throws Exception {
        MainActivity activity = openMainScreen();
        // A document already on the server, as if sent from another device, must arrive in the
        // local database after sync.
        int otherDevice = BudgetServiceStub.putDocument("other-device-1", "101", CURRENT + "03", "Rimi", 31, 15);
        db.insertPurchaseDoc(purchase("a", "101", "Maxima", CURRENT + "05", 0, 12.5, 7.5));
        // A document with a snapshot id the server does not know must be removed locally by the
        // sync.
        db.insertPurchaseDoc(purchase("gone", "101", "Norfa", CURRENT + "02", 999, 5));
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_1.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Registers a three-byte photo file for document a, so the sync must upload it as a file
        // and attach its id.
        db.insertPurchaseReceiptPhoto("a", "JPEG_1.jpg", ImageUtils.getUriFromFile(app, photo));

        View sync = openSync(activity);
        // Only a counts as unexported, since it alone still has snapshot id 0.
        assertEquals(app.getString(R.string.format_unexported, 1), status(sync));
        sync.findViewById(R.id.btn_sync).performClick();
        TestSupport.waitFor(() -> status(sync).equals(app.getString(R.string.msg_sync_success)));

        // The server then holds the other device's document and a. The second entry is the one
        // just sent.
        assertEquals(2, BudgetServiceStub.documents().size());
        JSONObject sent = BudgetServiceStub.documents().get(1);
        assertEquals("a", sent.getString("OuterId"));
        // The uploaded file content is compared with a fixed Base64 text for the bytes written
        // above.
        assertEquals("AQID", BudgetServiceStub.file(sent.getJSONArray("FileIds").getInt(0)).getString("ContentBase64"));
        List<PurchaseDoc> docs = db.getPurchaseDocsForDate(CURRENT, new BudgetObject("101", ""));
        assertEquals(2, docs.size());
        // After sync, the local copy of a carries the id the server assigned to it.
        assertEquals(sent.getInt("Id"), docs.get(0).getSnapshotId());
        assertEquals("other-device-1", docs.get(1).getId());
        assertEquals(otherDevice, docs.get(1).getSnapshotId());
        assertEquals(15.0, docs.get(1).getPurchaseElements().get(0).getAmount(), 0);
        assertTrue(listed(page(activity, 1)).contains("Rimi"));
        // The open list is refreshed by the sync: the server-only document appears and the removed
        // one is gone.
        assertFalse(listed(page(activity, 1)).contains("Norfa"));
    }

    @Test
    public void refusedSyncShowsServerMessageAndFailure() throws Exception {
        MainActivity activity = openMainScreen();
        // An unknown session token makes the server refuse. The toast must then carry the server's
        // own message about the session.
        Utils.SetAuthToken(app, "unknown-session");
        View sync = openSync(activity);
        sync.findViewById(R.id.btn_sync).performClick();
        TestSupport.waitFor(() -> status(sync).equals(app.getString(R.string.msg_sync_failed)));
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("session"));
    }

    @Test
    public void documentWithUnreadablePhotoIsNotSent() throws Exception {
        MainActivity activity = openMainScreen();
        db.insertPurchaseDoc(purchase("a", "101", "Maxima", CURRENT + "05", 0, 20));
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_missing.jpg");
        db.insertPurchaseReceiptPhoto("a", photo.getName(), ImageUtils.getUriFromFile(app, photo));

        View sync = openSync(activity);
        sync.findViewById(R.id.btn_sync).performClick();
        // Success never comes, so there is no status to wait for. The looper is run for about a
        // second instead, to let the failed attempt finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getString(R.string.msg_sync_failed), status(sync));
        assertTrue(BudgetServiceStub.documents().isEmpty());
        // A document whose photo cannot be read is neither sent nor marked exported: its snapshot
        // id stays 0.
        assertEquals(0, db.getPurchaseDocsForDate(CURRENT, new BudgetObject("101", "")).get(0).getSnapshotId());
    }

    @Test
    public void graphShowsBudgetAndGroupSpendingForMonthWithDocuments() throws Exception {
        MainActivity activity = openMainScreen();
        // Amounts 12.5, 7.5 and 30 give 50 spent, so 570 of the 620 budget remains.
        db.insertPurchaseDoc(purchase("a", "101", "Maxima", CURRENT + "05", 0, 12.5, 7.5, 30));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_graph));
        shadowOf(getMainLooper()).idle();
        View graph = activity.getFragmentManager().findFragmentByTag(FragmentConstants.BUDGET_GRAPH_DIALOG).getView();
        assertEquals(app.getString(R.string.format_budget, 620.0),
                ((TextView) graph.findViewById(R.id.txt_budget_graph_title)).getText().toString());
        PieDataSet pie = ((PieChart) graph.findViewById(R.id.chart_budget)).getData().getDataSetByIndex(0);
        assertEquals(app.getString(R.string.format_remaining, 570.0), pie.getEntryForIndex(0).getLabel());
        BarDataSet bars = (BarDataSet) ((BarData) ((HorizontalBarChart) graph.findViewById(R.id.chart_category))
                .getData()).getDataSetByIndex(0);
        Map<String, Float> spent = new HashMap<>();
        for (int i = 0; i < bars.getEntryCount(); i++) {
            spent.put((String) bars.getEntryForIndex(i).getData(), bars.getEntryForIndex(i).getY());
        }
        // One bar per element group. Elements 11 and 12 add up to 20 in one group and element 21
        // gives 30 in another.
        assertEquals(3, spent.size());
        assertEquals(20f, spent.get("Food"), 0);
        assertEquals(30f, spent.get("Household"), 0);

        graph.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks a month with no documents. The graph must then show its message and hide the
        // budget chart.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.txt_message).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.chart_budget).getVisibility());
    }

    @Test
    public void menuShowsAboutOpensSettingsAndLogsOut() throws Exception {
        MainActivity activity = openMainScreen();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Test Company"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent from the menu is used to build the settings screen, and its language
        // list must offer lt.
        ListPreference language = (ListPreference) Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findPreference(app.getString(R.string.pref_language_key));
        assertTrue(Arrays.asList(language.getEntryValues()).contains("lt"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // Logout clears the token, opens the login screen and finishes the main screen.
        assertEquals("", Utils.GetAuthToken(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
