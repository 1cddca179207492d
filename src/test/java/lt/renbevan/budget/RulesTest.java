/*
 * Checks rules that need no screen: the core licence validity check and two parsers of server
 * JSON. The licence cases write a validity string into the secure preferences and then ask the
 * validity check about the core section. The parser cases pass literal JSON objects and inspect
 * the resulting models.
 */
package lt.renbevan.budget;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import lt.renbevan.budget.constants.SectionConstants;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.utils.ObjectParser;
import lt.renbevan.budget.utils.SecurePreferences;
import lt.renbevan.budget.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The commit makes the write complete before the check reads it.
     */
    static boolean coreValidWith(Application app, String validity) {
        new SecurePreferences(app).edit().putString("license_modules_core_validity", validity).commit();
        return Utils.checkLicenseValidity(SectionConstants.CORE, app);
    }

    @Test
    public void coreLicenceHoldsThroughItsLastDayOnly() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Calendar day = Calendar.getInstance();
        // A validity equal to today's date passes and yesterday's fails, so the licence holds
        // through its last day.
        assertTrue(coreValidWith(app, format.format(day.getTime())));
        day.add(Calendar.DATE, -1);
        assertFalse(coreValidWith(app, format.format(day.getTime())));
        assertTrue(coreValidWith(app, "VALID"));
        // Text that is neither "VALID" nor a date fails.
        assertFalse(coreValidWith(app, "soon"));
        assertFalse(coreValidWith(app, ""));
        assertTrue(Utils.checkLicenseValidity(5, app));
    }

    @Test
    public void serverDocumentWithoutOuterIdGetsErpIdAndItemTotal() throws Exception {
        PurchaseDoc doc = ObjectParser.getNewPurchaseDocFromJSON(new JSONObject("{\"Id\": 42, \"OuterId\": \"\","
                + " \"Date\": \"20261203101500 +0200\", \"DocNo\": \"\", \"Note\": \"\", \"ObjectId\": \"101\","
                + " \"TransactionName\": \"Iki\", \"Items\": [{\"Id\": 11, \"Amount\": 2.5}, {\"Id\": 12, \"Amount\": 1.25}]}"));
        // When OuterId is empty, the id is built from a prefix and the server Id 42, which is also
        // kept as the snapshot id.
        assertEquals("$DGS42", doc.getId());
        assertEquals(42, doc.getSnapshotId());
        // Only the yyyyMMdd part of the timestamp is kept; the time and the zone are dropped.
        assertEquals("20261203", doc.getDate());
        // The receipt amount is the sum of the items: 2.5 + 1.25 = 3.75.
        assertEquals(3.75, doc.getReceiptAmount(), 0);
    }

    @Test
    public void elementWithUnreadableIconGetsNone() throws Exception {
        BudgetElement element = ObjectParser.getBudgetElementFromJSON(new JSONObject(
                "{\"Id\": 11, \"Name\": \"Groceries\", \"GroupId\": 1, \"Picture\": \"not base64!\"}"),
                RuntimeEnvironment.getApplication());
        assertEquals("Groceries", element.getName());
        // A Picture that is not valid base64 leaves the element without an icon URI, and the parse
        // still succeeds.
        assertNull(element.getUriString());
    }
}
