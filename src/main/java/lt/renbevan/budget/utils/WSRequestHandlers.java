/*
 * Loads the full budget data set from the web service into the local database for an activity.
 * getAllData shows a progress dialog and sends the request with a listener. On success, the
 * listener parses up to four optional arrays (Items, ItemsGroups, Objects, BudgetAmounts) with
 * ObjectParser, storing each through the BudgetDBAdapter, then opens the main activity. Every
 * outcome, including a wrong result status, a request error or a parsing exception, notifies the
 * user and dismisses the dialog.
 */
package lt.renbevan.budget.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.models.BudgetAmount;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.BudgetElementGroup;
import lt.renbevan.budget.models.BudgetObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class to delegate web service request callbacks
 */
public class WSRequestHandlers {

    private Activity callingActivity;
    private BudgetDBAdapter mBudgetDbAdapter;

    public WSRequestHandlers(Activity caller) {
        callingActivity = caller;
        // The adapter is created once per handler and is reused by the listener callbacks for all
        // inserts.
        mBudgetDbAdapter = new BudgetDBAdapter(callingActivity);
    }

    /**
     * Requests all data from web service, stores it in the database and opens main activity
     */
    public void getAllData() {

        // The dialog is created before the request so that each callback can close it through this
        // final reference.
        final ProgressDialog progressDialog = ProgressUtils.getProgressDialog(callingActivity);
        progressDialog.show();

        WSRequest.WSRequestListener wsRequestListener = new WSRequest.WSRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // Each array is stored right after it is parsed. If a later step throws, the
                // arrays already inserted are not removed by this code, and the user sees an API
                // error instead of the main activity.
                try {
                    // Parse budget items
                    if  (!response.isNull("Items")) {

                        List<BudgetElement> budgetElements = new ArrayList<>();
                        JSONArray wsElements = response.getJSONArray("Items");
                        for (int i = 0; i < wsElements.length(); i++) {
                            // Unlike the other parsers, element parsing also receives the
                            // activity.
                            budgetElements.add(ObjectParser.getBudgetElementFromJSON(wsElements.getJSONObject(i), callingActivity));
                        }

                        mBudgetDbAdapter.insertBudgetElements(budgetElements);
                    }

                    // Parse budget item groups (folders)
                    if  (!response.isNull("ItemsGroups")) {

                        List<BudgetElementGroup> budgetElementGroups = new ArrayList<>();
                        JSONArray wsElementGroups = response.getJSONArray("ItemsGroups");
                        for (int i = 0; i < wsElementGroups.length(); i++) {
                            budgetElementGroups.add(ObjectParser.getBudgetElementGroupFromJSON(wsElementGroups.getJSONObject(i)));
                        }

                        mBudgetDbAdapter.insertBudgetElementGroups(budgetElementGroups);
                    }

                    // Parse budget objects (first item marked as main - default selection)
                    if (!response.isNull("Objects")) {

                        List<BudgetObject> budgetObjects = new ArrayList<>();
                        JSONArray wsObjects = response.getJSONArray("Objects");
                        for (int i = 0; i < wsObjects.length(); i++) {
                            budgetObjects.add(ObjectParser.getBudgetObjectFromJson(wsObjects.getJSONObject(i)));
                        }
                        // This needs at least one parsed object. An empty Objects array makes
                        // get(0) throw, which the catch below reports as an API error.
                        budgetObjects.get(0).setIsMain(1);

                        mBudgetDbAdapter.insertBudgetObjects(budgetObjects);
                    }

                    // Parse budget amounts
                    if (!response.isNull("BudgetAmounts")) {

                        List<BudgetAmount> budgetAmounts = new ArrayList<>();
                        JSONArray wsBudgetObjects = response.getJSONArray("BudgetAmounts");
                        for (int i = 0; i < wsBudgetObjects.length(); i++) {
                            // addAll is used because one JSON entry can yield several budget
                            // amounts.
                            budgetAmounts.addAll(ObjectParser.getBudgetAmountsFromJSON(wsBudgetObjects.getJSONObject(i)));
                        }

                        mBudgetDbAdapter.insertBudgetAmounts(budgetAmounts);
                    }

                    // The dialog is dismissed before startMainActivity finishes the calling
                    // activity that owns it.
                    progressDialog.dismiss();
                    startMainActivity();
                } catch (Exception e) {
                    NotificationUtils.notificationApiError(callingActivity);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onWrongResultStatus(JSONObject response) {

                // there was an error on server side, notify user
                NotificationUtils.showWrongResultsMessage(callingActivity, response);
                progressDialog.dismiss();
            }

            @Override
            public void onError(String message) {

                // request failed, notify user
                NotificationUtils.notificationWsError(callingActivity, message);
                progressDialog.dismiss();
            }
        };

        // The listener keeps references to callingActivity and the dialog, so callbacks act on
        // this activity even though only the application context is passed.
        WSRequest.getAllData(callingActivity.getApplicationContext(), wsRequestListener);
    }

    /**
     * Start main activity and finish the calling one
     */
    private void startMainActivity() {
        Intent mainActivity = new Intent(callingActivity, MainActivity.class);
        callingActivity.startActivity(mainActivity);
        // Finishing the caller removes it from the back stack, so pressing back in the main
        // activity does not return to it.
        callingActivity.finish();
    }

    private static void putAllData(Activity callingActivity, BudgetDBAdapter mDbAdapter) {

        final ProgressDialog progressDialog = ProgressUtils.getProgressDialog(callingActivity);
        progressDialog.show();
    }
}
