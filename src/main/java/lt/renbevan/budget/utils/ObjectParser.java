/*
 * Turns web-service JSON objects into the app's model objects. Each method reads fixed keys with
 * the org.json getters, which throw JSONException when a key is missing or has the wrong type, and
 * that exception reaches the caller. getNewPurchaseDocFromJSON does the most work: it picks an id,
 * formats the date, parses each item through the private element helper and totals the item
 * amounts. Parsing a budget element can also write an icon file when a picture is present.
 */
package lt.renbevan.budget.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lt.renbevan.budget.models.BudgetAmount;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.BudgetElementGroup;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.ErrorMessage;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectParser {
    /**
     * Expects the message nested as ResultStatus.Msg.
     */
    public static ErrorMessage getErrorMessageFromJSON(JSONObject jsonObject) throws JSONException {
        return new ErrorMessage(jsonObject.getJSONObject("ResultStatus").getString("Msg"));
    }

    public static BudgetObject getBudgetObjectFromJson(JSONObject jsonObject) throws JSONException {
        return new BudgetObject(jsonObject.getString("Id"), jsonObject.getString("Name"));
    }

    public static BudgetElement getBudgetElementFromJSON(JSONObject jsonObject, Context context) throws Exception {
        BudgetElement budgetElement = new BudgetElement(jsonObject.getInt("Id"),
                jsonObject.getString("Name"), jsonObject.getInt("GroupId"));

        // A null or empty Picture skips the icon and leaves the uri unset; otherwise the icon is
        // saved under a name built from the id and name, and a failed decode or save gives a null
        // uri string.
        if(!jsonObject.isNull("Picture") && !jsonObject.getString("Picture").isEmpty()) {
            String elementFileName = ImageUtils.getIconFileName(budgetElement.getId(), budgetElement.getName());
            String uriString = ImageUtils.saveBudgetElementIcon(context, elementFileName, jsonObject.getString("Picture"));
            budgetElement.setUriString(uriString);
        }

        return budgetElement;
    }

    public static BudgetElementGroup getBudgetElementGroupFromJSON(JSONObject jsonObject) throws JSONException {
        return new BudgetElementGroup(jsonObject.getInt("Id"), jsonObject.getString("Name"));
    }

    /**
     * Flattens the nested Periods/Amounts arrays: each amount entry becomes one BudgetAmount
     * carrying its period's PerNo as date and the outer ObjectId. For example, two periods with
     * three and one amounts give four objects, all with the same ObjectId; an empty Periods array
     * gives an empty list.
     */
    public static List<BudgetAmount> getBudgetAmountsFromJSON(JSONObject jsonObject) throws JSONException {
        List<BudgetAmount> budgetAmounts = new ArrayList<>();
        String budgetObjectId = jsonObject.getString("ObjectId");
        JSONArray periodsJsonArray = jsonObject.getJSONArray("Periods");

        for (int i = 0; i < periodsJsonArray.length(); i++) {
            String date = periodsJsonArray.getJSONObject(i).getString("PerNo");
            JSONArray amountsJsonArray = periodsJsonArray.getJSONObject(i).getJSONArray("Amounts");


            for (int j = 0; j < amountsJsonArray.length(); j++) {
                int elementGroupId = amountsJsonArray.getJSONObject(j).getInt("GId");
                double amount = amountsJsonArray.getJSONObject(j).getDouble("Amnt");

                budgetAmounts.add(new BudgetAmount(budgetObjectId, date, elementGroupId, amount));
            }
        }

        return budgetAmounts;
    }

    public static int getSnapshotIdFromJSON(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt("ObjSnapshotId");
    }

    public static String getDeleteDocSnapshotIdFromJSON(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("Id");
    }

    public static PurchaseDoc getNewPurchaseDocFromJSON(JSONObject jsonObject) throws JSONException {
        PurchaseDoc purchaseDoc = new PurchaseDoc();

        // An empty OuterId falls back to an id that Utils.generateErpId builds from the numeric
        // Id; otherwise OuterId is used as is. The same numeric Id is also stored as snapshotId.
        purchaseDoc.setId(jsonObject.getString("OuterId").isEmpty() ? Utils.generateErpId(jsonObject.getInt("Id")) : jsonObject.getString("OuterId"));
        purchaseDoc.setDate(Utils.formatWSDateString(jsonObject.getString("Date")));
        purchaseDoc.setDocNo(jsonObject.getString("DocNo"));
        purchaseDoc.setSnapshotId(jsonObject.getInt("Id"));
        purchaseDoc.setNote(jsonObject.getString("Note"));
        purchaseDoc.setBudgetObjectId(jsonObject.getString("ObjectId"));
        purchaseDoc.setSellerName(jsonObject.getString("TransactionName"));

        List<PurchaseElement> purchaseElements = new ArrayList<>();
        double receiptAmount = 0;

        // isNull is true for a missing key as well as for a JSON null, so either case leaves an
        // empty element list and a receipt amount of 0.
        if (!jsonObject.isNull("Items")) {
            JSONArray itemsJSONArray = jsonObject.getJSONArray("Items");
            for (int i = 0; i < itemsJSONArray.length(); i++) {
                PurchaseElement purchaseElement = getNewPurchaseElementFromJSON(itemsJSONArray.getJSONObject(i));
                purchaseElements.add(purchaseElement);
                // The receipt total is the sum of the item amounts, e.g. items of 2.5 and 1.25
                // give 3.75, and it is stored through the double overload, so it never passes
                // through roundCurrency.
                receiptAmount += purchaseElement.getAmount();
            }
        }

        purchaseDoc.setPurchaseElements(purchaseElements);
        purchaseDoc.setReceiptAmount(receiptAmount);

        return purchaseDoc;
    }

    /**
     * Items carry only Amount and Id, so the elements come back with docId and budgetElementName
     * null and status 0.
     */
    private static PurchaseElement getNewPurchaseElementFromJSON(JSONObject jsonObject) throws JSONException {
        return new PurchaseElement(jsonObject.getDouble("Amount"), jsonObject.getInt("Id"));
    }
}
