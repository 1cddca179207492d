/*
 * Drives the purchase registration dialog from the main screen under Robolectric and checks what
 * the database adapter stored afterwards. Each test first stores a granted licence that points at
 * the stub services, then opens the main screen and clicks through the dialog, its element and
 * calculator dialogs and the camera hand-off. The helpers share the activity and the adapter set
 * in setUp. Most helpers idle the main looper after a click because the dialog and its fragments
 * react through posted messages. A saved document is read back by seller name for the current
 * month and object "101".
 */
package lt.renbevan.budget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.activities.SettingsActivity;
import lt.renbevan.budget.constants.FragmentConstants;
import lt.renbevan.budget.dialogs.CalculatorDialog;
import lt.renbevan.budget.dialogs.PurchaseElementDialog;
import lt.renbevan.budget.dialogs.RegisterPurchaseDialog;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.utils.BudgetDBAdapter;

import static android.os.Looper.getMainLooper;
import static lt.renbevan.budget.MainActivityTest.CURRENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {

    Application app;
    /**
     * Used both to seed documents before a screen opens and to read back what the dialog saved.
     */
    BudgetDBAdapter db;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new BudgetDBAdapter(app);
        // The licence must be stored before the main screen opens; "VALID" as the core validity
        // passes the licence check without any date, as RulesTest asserts.
        TestSupport.grantLicence(app, TestSupport.startStandIns(), "VALID");
        activity = MainActivityTest.openMainScreen();
    }

    /**
     * Runs pending main-looper work first so that a fragment added by the last click can be found;
     * returns null once the dialog is dismissed, which the tests use to check that saving closed
     * it.
     */
    RegisterPurchaseDialog openedDialog() {
        shadowOf(getMainLooper()).idle();
        return (RegisterPurchaseDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentConstants.REGISTER_PURCHASE_DIALOG);
    }

    /**
     * Clicks the main screen's floating button, which opens an empty dialog, and returns the
     * dialog's content view for typing into.
     */
    View newPurchase() {
        activity.findViewById(R.id.fab).performClick();
        return openedDialog().getView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Fires the toolbar's dialog_action item, which the tests use as the save action, then idles
     * the looper so validation and storing finish before any assertion runs.
     */
    static void save(View dialog) {
        ((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.dialog_action, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The save checks switch this pager to the tab whose data fails, so its index shows which
     * check stopped the save.
     */
    static int tab(View dialog) {
        return ((ViewPager) dialog.findViewById(R.id.fragment_container)).getCurrentItem();
    }

    /** Opens the element dialog from the elements tab; returns it after the spinner settles. */
    static PurchaseElementDialog addElement(View dialog) {
        dialog.findViewById(R.id.fab_add_purchase_element).performClick();
        shadowOf(getMainLooper()).idle();
        // The element dialog is a plain Dialog rather than a fragment, so it is fetched as the
        // latest shown dialog instead of by tag.
        return (PurchaseElementDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(PurchaseElementDialog elementDialog, String amount) {
        ((EditText) elementDialog.findViewById(R.id.et_purchase_amount)).setText(amount);
        // After the confirm click, the idle lets the element reach the dialog's list before the
        // next step reads or adds to it.
        elementDialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the calculator and clicks each key id in order; ending the keys with R.id.btn_done
     * hands the result back to the amount field.
     */
    static CalculatorDialog calculate(PurchaseElementDialog elementDialog, int... keys) {
        elementDialog.findViewById(R.id.btn_calc).performClick();
        CalculatorDialog calculator = (CalculatorDialog) ShadowDialog.getLatestDialog();
        for (int key : keys) {
            calculator.findViewById(key).performClick();
        }
        return calculator;
    }

    /** Plays the camera app: writes the photo where the capture intent asks and answers OK. */
    void takePhoto(View dialog) throws Exception {
        dialog.findViewById(R.id.fab_add_new_photo).performClick();
        // The click must have started an activity for a result; the test reads that intent in
        // place of a real camera.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes into the app's external pictures folder under the last segment of the
        // output URI, so the app must have pointed the capture into that folder.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any small decodable JPEG serves; 8 by 8 pixels at quality 90 keeps the file tiny.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers RESULT_OK with an empty intent, since the photo already sits at the EXTRA_OUTPUT
        // location.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
    }

    static void setReceiptPhotoRequired(boolean required) {
        // A real settings screen is built so that changing the checkbox persists the preference
        // the dialog reads on save.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.pref_receipt_photo_key)))
                .setChecked(required);
    }

    PurchaseDoc stored(String seller) {
        // Returns the first current-month document for object "101" whose seller matches, or null
        // when none does, which lets tests assert that nothing was stored.
        for (PurchaseDoc doc : db.getPurchaseDocsForDate(CURRENT, new BudgetObject("101", ""))) {
            if (doc.getSellerName().equals(seller)) {
                return doc;
            }
        }
        return null;
    }

    @Test
    public void newPurchaseWithElementsAndPhotoIsSavedAndListed() throws Exception {
        View dialog = newPurchase();
        type(dialog, R.id.et_transaction_name, "Maxima");
        type(dialog, R.id.et_receipt_amount, "30");
        confirm(addElement(dialog), "10");
        PurchaseElementDialog second = addElement(dialog);
        // The calculator computes 4 × 5 = 20 and btn_done copies "20.0" into the amount, so the
        // elements total 10 + 20 = 30, equal to the receipt amount.
        calculate(second, R.id.num_4, R.id.op_multiply, R.id.num_5, R.id.op_equals, R.id.btn_done);
        assertEquals("20.0", ((EditText) second.findViewById(R.id.et_purchase_amount)).getText().toString());
        second.findViewById(R.id.btn_confirm).performClick();
        takePhoto(dialog);
        // The photo list must be laid out before its first row exists; the test then waits until
        // that row's image has a drawable before saving.
        ImageView photo = TestSupport.layOut(dialog.findViewById(R.id.rv_receipt_photos))
                .getChildAt(0).findViewById(R.id.iv_receipt_photo);
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        save(dialog);

        // Null here means saving dismissed the dialog.
        assertNull(openedDialog());
        PurchaseDoc doc = stored("Maxima");
        assertEquals(30.0, doc.getReceiptAmount(), 0);
        assertEquals(2, doc.getPurchaseElements().size());
        assertEquals(30.0, doc.getPurchaseElements().get(0).getAmount() + doc.getPurchaseElements().get(1).getAmount(), 0);
        assertEquals(1, db.getPurchaseReceiptPhotoUris(doc.getId()).size());
        // Page 1 of the main pager lists the current month's purchases and must now include the
        // new seller.
        assertTrue(MainActivityTest.listed(MainActivityTest.page(activity, 1)).contains("Maxima"));
    }

    @Test
    public void photoTakenWhileScreenIsRecreatedIsStored() throws Exception {
        // Seeds document "a" for object "101", dated day "05" of CURRENT; its row is the one
        // clicked below.
        db.insertPurchaseDoc(MainActivityTest.purchase("a", "101", "Maxima", CURRENT + "05", 0, 20));
        // A fresh controller, rather than the activity from setUp, is needed so the test can
        // recreate the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        row(MainActivityTest.page(activity, 1), R.id.rv_current_month_purchases, 0)
                .findViewById(R.id.ll_purchase_doc_item).performClick();
        openedDialog().getView().findViewById(R.id.fab_add_new_photo).performClick();
        // Only the request code is kept, because the camera result is delivered after recreation
        // to the new activity instance.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;

        // Recreation destroys the activity hosting the dialog while the capture is pending; the
        // stored photo count afterwards shows that the capture survived it.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, db.getPurchaseReceiptPhotoUris("a").size());
    }

    @Test
    public void saveChecksKeepDialogOpenOnFailingTab() throws Exception {
        // Makes a receipt photo mandatory so that the third check below also fails.
        setReceiptPhotoRequired(true);
        View dialog = newPurchase();
        type(dialog, R.id.et_receipt_amount, "30");
        // The name is missing: the dialog stays on tab 0 and the name field shows the required
        // error.
        save(dialog);
        assertEquals(0, tab(dialog));
        assertEquals(app.getString(R.string.msg_required), ((EditText) dialog.findViewById(R.id.et_transaction_name)).getError());

        type(dialog, R.id.et_transaction_name, "Iki");
        type(dialog, R.id.et_receipt_amount, "");
        // Now the receipt amount is empty, and the error moves to that field, still on tab 0.
        save(dialog);
        assertEquals(0, tab(dialog));
        assertEquals(app.getString(R.string.msg_required), ((EditText) dialog.findViewById(R.id.et_receipt_amount)).getError());

        type(dialog, R.id.et_receipt_amount, "30");
        confirm(addElement(dialog), "10");
        // Elements totalling 10 against a receipt of 30 send the pager to tab 1 and show the error
        // icon.
        save(dialog);
        assertEquals(1, tab(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_error).getVisibility());

        // A second element of 20 makes the total 30, so only the missing photo fails: tab 2, a
        // toast, and nothing stored.
        confirm(addElement(dialog), "20");
        save(dialog);
        assertEquals(2, tab(dialog));
        assertEquals(app.getString(R.string.msg_required_receipt_photo), ShadowToast.getTextOfLatestToast());
        assertNull(stored("Iki"));

        // Turning the requirement off lets the same open dialog save, keeping both elements.
        setReceiptPhotoRequired(false);
        save(dialog);
        assertNull(openedDialog());
        assertEquals(2, stored("Iki").getPurchaseElements().size());
    }

    /**
     * Lays the list inside page out before returning the row at index, since rows exist only after
     * layout.
     */
    static View row(View page, int listId, int index) {
        return TestSupport.layOut(page.findViewById(listId)).getChildAt(index);
    }

    @Test
    public void listedDocumentOpensForEditOrReadOnly() throws Exception {
        // "a" has two elements, 12.5 and 7.5, and "b" one of 40; the test finds row 0 opens "a"
        // for editing and row 1 opens "b" read-only.
        db.insertPurchaseDoc(MainActivityTest.purchase("a", "101", "Maxima", CURRENT + "05", 0, 12.5, 7.5));
        db.insertPurchaseDoc(MainActivityTest.purchase("b", "101", "Iki", CURRENT + "04", 7, 40));
        // Reloads the screen's lists so the seeded rows appear.
        activity.onDataChanged();
        View page = MainActivityTest.page(activity, 1);

        row(page, R.id.rv_current_month_purchases, 0).findViewById(R.id.ll_purchase_doc_item).performClick();
        View dialog = openedDialog().getView();
        ListView elements = dialog.findViewById(R.id.lv_purchase_elements);
        row(dialog, R.id.lv_purchase_elements, 0).findViewById(R.id.ll_purchase_element_item).performLongClick();
        // Long-press menu item 1 removes the element, leaving one in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, elements.getAdapter().getCount());
        row(dialog, R.id.lv_purchase_elements, 0).findViewById(R.id.ll_purchase_element_item).performLongClick();
        // Menu item 0 opens the element in the element dialog, where its amount is changed to 20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirm((PurchaseElementDialog) ShadowDialog.getLatestDialog(), "20");
        type(dialog, R.id.et_transaction_name, "Maxima X");
        save(dialog);
        assertNull(openedDialog());
        PurchaseDoc edited = stored("Maxima X");
        assertEquals(1, edited.getPurchaseElements().size());
        assertEquals(20.0, edited.getPurchaseElements().get(0).getAmount(), 0);

        // The second row opens a read-only dialog: the name field is not focusable and both add
        // buttons are gone.
        row(page, R.id.rv_current_month_purchases, 1).findViewById(R.id.ll_purchase_doc_item).performClick();
        dialog = openedDialog().getView();
        assertFalse(dialog.findViewById(R.id.et_transaction_name).isFocusable());
        assertEquals(View.GONE, dialog.findViewById(R.id.fab_add_purchase_element).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fab_add_new_photo).getVisibility());
        type(dialog, R.id.et_transaction_name, "Changed");
        // Saving the read-only dialog closes it without storing the typed name.
        save(dialog);
        assertNull(openedDialog());
        assertNull(stored("Changed"));
    }

    @Test
    public void calculatorEvaluatesFormulaAndHandsBackPositiveResult() {
        newPurchase();
        PurchaseElementDialog elementDialog = addElement(openedDialog().getView());
        EditText amount = elementDialog.findViewById(R.id.et_purchase_amount);
        // The keys show the formula rules: the leading + is dropped, the second separator after
        // 12. is dropped, and the * right after + is ignored, giving 12.5+7.5.
        CalculatorDialog calculator = calculate(elementDialog, R.id.op_addition, R.id.num_1, R.id.num_2,
                R.id.num_separator, R.id.num_separator, R.id.num_5, R.id.op_addition, R.id.op_multiply,
                R.id.num_7, R.id.num_separator, R.id.num_5);
        assertEquals("12.5+7.5", ((TextView) calculator.findViewById(R.id.txt_formula)).getText().toString());
        calculator.findViewById(R.id.op_equals).performClick();
        // 12.5 + 7.5 = 20.0.
        assertEquals("20.0", ((TextView) calculator.findViewById(R.id.txt_result)).getText().toString());
        calculator.findViewById(R.id.btn_done).performClick();
        assertEquals("20.0", amount.getText().toString());

        // 5 − 9 = −4, yet the amount stays 20.0, so done hands back only a positive result.
        calculate(elementDialog, R.id.num_5, R.id.op_subtract, R.id.num_9, R.id.op_equals, R.id.btn_done);
        assertEquals("20.0", amount.getText().toString());
    }
}
