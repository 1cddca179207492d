/*
 * Builds a full-screen, untitled dialog with four label/value rows about the app: its name, its
 * version from the package manager, the licensee stored in SecurePreferences, and whether the
 * stored license is demo or end-user. onCreate looks up each value and hands it to
 * createAboutItems, which inflates one row and appends it, so the rows appear in call order.
 */
package lt.renbevan.budget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.renbevan.budget.R;
import lt.renbevan.budget.utils.SecurePreferences;

public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A window feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        LinearLayout llAboutList = findViewById(R.id.ll_about_list);
        // getOwnerActivity() must return an activity here, since the preferences, the package
        // lookup and the row inflater all come from it.
        SecurePreferences prefs = new SecurePreferences(getOwnerActivity());
        createAboutItems(llAboutList, getContext().getString(R.string.label_application_name), getContext().getString(R.string.app_name));
        String version = "";
        try {
            PackageInfo pInfo = getOwnerActivity().getPackageManager().getPackageInfo(getOwnerActivity().getPackageName(), 0);
            // For example, versionName "1.2" with versionCode 5 shows as "1.2 (5)"; if the lookup
            // fails, the version row is still added, with no text.
            version = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }
        createAboutItems(llAboutList, getContext().getString(R.string.label_application_version), version);
        createAboutItems(llAboutList, getContext().getString(R.string.label_license_issued_to), prefs.getString("license_issued_to", ""));
        // A missing key reads as false, so the end-user label is shown unless true was stored.
        boolean isDemoLicense = prefs.getBoolean("license_type", false);
        if (isDemoLicense) {
            createAboutItems(llAboutList, getContext().getString(R.string.label_license_type), getContext().getString(R.string.msg_demo_license));
        } else {
            createAboutItems(llAboutList, getContext().getString(R.string.label_license_type), getContext().getString(R.string.msg_end_user_license));
        }
    }

    private void createAboutItems(LinearLayout llAboutList, String label, String value) {
        // Inflating against the list with attachToRoot false applies the list's layout parameters
        // without attaching the row; addView then appends it at the end.
        View infoView = getOwnerActivity().getLayoutInflater().inflate(R.layout.list_item_about, llAboutList, false);
        TextView txtLabel = infoView.findViewById(R.id.txt_label);
        TextView txtValue = infoView.findViewById(R.id.txt_value);
        txtLabel.setText(label);
        txtValue.setText(value);
        llAboutList.addView(infoView);
    }
}
