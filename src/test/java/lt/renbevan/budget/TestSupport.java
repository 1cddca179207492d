package lt.renbevan.budget;

import android.content.Context;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import budgetstub.BudgetServiceStub;
import budgetstub.LicenseServerStub;
import lt.renbevan.budget.utils.SecurePreferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings up the stand-ins and puts a test behind the licence gate.
 */
public class TestSupport {

    public static String startStandIns() throws Exception {
        // FileProvider keeps the first test's folders in a static cache; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        LicenseServerStub.start();
        String url = BudgetServiceStub.start();
        BudgetServiceStub.reset();
        return url;
    }

    /**
     * Stores what a granted licence stores (LicenseActivity.processAndStoreLicense), with the
     * budget service URL pointing at the stand-in.
     */
    public static void grantLicence(Context context, String wsUrl, String coreValidity) {
        new SecurePreferences(context).edit()
                .putString("license_issued_status", "ok")
                .putString("license_issued_to", "Test Company")
                .putString("license_app_name", "Budget")
                .putString("license_app_settings_ws_url", wsUrl)
                .putString("license_modules_core_validity", coreValidity)
                .commit();
    }

    /** Runs the main looper until the condition holds, as the network answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Lays a list out as a screen would, so it creates its rows; returns it. */
    public static ViewGroup layOut(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return (ViewGroup) list;
    }

    /** Texts of the visible TextViews (and buttons) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            texts.add(textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
