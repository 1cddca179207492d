/*
 * Keeps the budget app's data in a local SQLite database and converts rows to and from model
 * objects, JSON and totals. The reference tables (budget objects, element groups, elements and
 * budget amounts) are replaced wholesale: each insert method drops and recreates its table.
 * Purchase documents, their element lines and receipt photos are added, updated and removed one
 * document at a time, with lines linked to their header by docs_purchase_id. Read methods query
 * through a cursor, build new results and close the cursor in a finally block. Exceptions inside
 * these blocks go to NotificationUtils.showError instead of being thrown, so a failed read looks
 * to the caller like an empty list or zero. The private BudgetDBHelper creates the tables the
 * first time the database is opened.
 */
package lt.renbevan.budget.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.renbevan.budget.constants.DBConstants;
import lt.renbevan.budget.models.BudgetAmount;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.BudgetElementGroup;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.GraphData;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns one BudgetDBHelper per instance and asks it for a database handle inside each method rather
 * than keeping one in a field; callers pass model objects in and receive new lists, maps, strings
 * or numbers back.
 */
public class BudgetDBAdapter {

    /**
     * Used only as the first argument to NotificationUtils.showError, which receives the message
     * of each caught exception.
     */
    private Context mContext;
    private BudgetDBHelper budgetDBHelper;

    /**
     * Constructing the adapter does not open the database; SQLiteOpenHelper opens it, and on first
     * use creates it through onCreate, when a method asks for a readable or writable handle.
     */
    public BudgetDBAdapter(Context context) {
        mContext = context;
        budgetDBHelper = new BudgetDBHelper(context);
    }

    //////////////////////////////////////////////////////
    ////////////////////// INSERT ////////////////////////
    //////////////////////////////////////////////////////

    public void insertBudgetElements(List<BudgetElement> budgetElements) {
        // Dropping and recreating the table makes the passed list the complete new contents: rows
        // missing from the list disappear, and an empty list leaves an empty table. The CREATE
        // statement repeats the one in BudgetDBHelper.onCreate, so both have to change together.
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS budget_elements");
            db.execSQL("CREATE TABLE budget_elements(budget_elements_id INTEGER PRIMARY KEY," +
                    "budget_elements_name TEXT," +
                    "budget_element_icon_uri TEXT," +
                    "budget_elements_groups_id INTEGER)");
            // No transaction wraps the loop, so each insert commits on its own and an exception
            // partway leaves the rows inserted so far. db.insert reports a duplicate INTEGER
            // PRIMARY KEY by returning -1 rather than throwing, so for a repeated id the first
            // element is kept.
            for (BudgetElement element : budgetElements) {
                ContentValues values = new ContentValues();
                values.put("budget_elements_id", element.getId());
                values.put("budget_elements_name", element.getName());
                values.put("budget_elements_groups_id", element.getGroupId());
                values.put("budget_element_icon_uri", element.getUriString());
                db.insert("budget_elements", null, values);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Replaces the group table with exactly the given groups, using the same drop-and-recreate
     * pattern. getGraphDataByDate joins elements to groups with an inner join, so elements whose
     * group id is absent from this list drop out of the graph data.
     */
    public void insertBudgetElementGroups(List<BudgetElementGroup> budgetElementGroups) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS budget_elements_groups");
            db.execSQL("CREATE TABLE budget_elements_groups(budget_elements_groups_id INTEGER PRIMARY KEY," +
                    "budget_elements_groups_name TEXT)");
            for (BudgetElementGroup elementGroup : budgetElementGroups) {
                ContentValues values = new ContentValues();
                values.put("budget_elements_groups_id", elementGroup.getId());
                values.put("budget_elements_groups_name", elementGroup.getName());
                db.insert("budget_elements_groups", null, values);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Replaces the budget-object table. Ids are TEXT primary keys, and budget_objects_is_main is
     * stored as an INTEGER that getBudgetObjects reads back with getInt.
     */
    public void insertBudgetObjects(List<BudgetObject> budgetObjects) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS budget_objects");
            db.execSQL("CREATE TABLE budget_objects(budget_objects_id TEXT PRIMARY KEY," +
                    "budget_objects_name TEXT," +
                    "budget_objects_is_main INTEGER)");
            for (BudgetObject budgetObject : budgetObjects) {
                ContentValues values = new ContentValues();
                values.put("budget_objects_id", budgetObject.getId());
                values.put("budget_objects_name", budgetObject.getName());
                values.put("budget_objects_is_main", budgetObject.getIsMain());
                db.insert("budget_objects", null, values);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * budget_amounts has no primary key, so several rows for the same object, date and group are
     * all kept, and getBudgetForPeriod adds them all together. Dates are stored as the text the
     * model returns, and every read compares them as text.
     */
    public void insertBudgetAmounts(List<BudgetAmount> budgetAmounts) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS budget_amounts");
            db.execSQL("CREATE TABLE budget_amounts(budget_objects_id TEXT," +
                    "budget_amounts_date TEXT," +
                    "budget_elements_groups_id INTEGER," +
                    "budget_amounts_amount REAL)");
            for (BudgetAmount budgetAmount : budgetAmounts) {
                ContentValues values = new ContentValues();
                values.put("budget_objects_id", budgetAmount.getBudgetObjectId());
                values.put("budget_elements_groups_id", budgetAmount.getElementGroupId());
                values.put("budget_amounts_date", budgetAmount.getBudgetDate());
                values.put("budget_amounts_amount", budgetAmount.getAmount());
                db.insert("budget_amounts", null, values);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Writes one header row, then one element row per line. docs_purchase_id is the TEXT primary
     * key of docs_purchase, so inserting an existing id makes db.insert return -1 without
     * replacing the header, and the element lines are still attempted.
     */
    public void insertPurchaseDoc(PurchaseDoc doc) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("docs_purchase_id", doc.getId());
            values.put("budget_objects_id", doc.getBudgetObjectId());
            values.put("docs_purchase_doc_no", doc.getDocNo());
            values.put("docs_purchase_seller_name", doc.getSellerName());
            values.put("docs_purchase_doc_date", doc.getDate());
            values.put("docs_purchase_note", doc.getNote());
            values.put("receipt_amount", doc.getReceiptAmount());
            values.put("docs_purchase_snapshot_id", doc.getSnapshotId());
            values.put("docs_purchase_status", doc.getStatus());
            db.insert("docs_purchase", null, values);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }

        // Each line is stamped with the header's id before insertion so that its row points back
        // to the document. This loop sits outside the try block and runs even when the header
        // insert threw.
        for(PurchaseElement docElement : doc.getPurchaseElements()) {
            docElement.setDocId(doc.getId());
            insertPurchaseElement(docElement);
        }
    }

    /**
     * Writes only the document id, element id and amount. The element name column of this table is
     * left empty here, because reads take the name from budget_elements through a join. The
     * composite key (document id, element id) means that a second line with the same budget
     * element in one document is rejected by db.insert.
     */
    private void insertPurchaseElement(PurchaseElement docElement) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("docs_purchase_id", docElement.getDocId());
            values.put("budget_elements_id", docElement.getBudgetElementId());
            values.put("docs_purchase_items_amount", docElement.getAmount());
            db.insert("purchase_elements_table", null, values);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Each photo row has its own photoId key and points to a document through docs_purchase_id, so
     * a document can have any number of photos. uri.toString() stores the text form that Uri.parse
     * turns back into a Uri in getPurchaseReceiptPhotoUris.
     */
    public void insertPurchaseReceiptPhoto(String docId, String photoId, Uri uri) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("docs_purchase_id", docId);
            values.put("purchase_photo_id", photoId);
            values.put("purchase_receipt_photo_uri", uri.toString());
            db.insert("purchase_photos", null, values);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    //////////////////////////////////////////////////////
    //////////////////////GET///////////////////////////
    /////////////////////////////////////////////////////

    public ArrayList<BudgetElement> getBudgetElements() {
        // Reads every element row with no ORDER BY, so the list comes back in whatever order
        // SQLite returns. Columns are looked up by name with getColumnIndex, so the order of names
        // in the columns array does not matter.
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<BudgetElement> budgetElementsArray = new ArrayList<>();

        String[] columns = new String[] {"budget_elements_id",
                "budget_elements_name", "budget_elements_groups_id", "budget_element_icon_uri"};

        Cursor cursor = null;

        try {
            cursor = db.query("budget_elements", columns, null, null, null,
                    null, null);

            // moveToNext on a fresh cursor moves to the first row, so the loop visits every row
            // and ends at once for an empty table.
            while (cursor.moveToNext()) {
                BudgetElement budgetElement = new BudgetElement
                        (cursor.getInt(cursor.getColumnIndex("budget_elements_id")),
                                cursor.getString(cursor.getColumnIndex("budget_elements_name")),
                                cursor.getInt(cursor.getColumnIndex("budget_elements_groups_id")),
                                cursor.getString(cursor.getColumnIndex("budget_element_icon_uri")));
                budgetElementsArray.add(budgetElement);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            // The cursor is still null when db.query itself threw, which is why it is checked
            // before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return budgetElementsArray;
    }

    /**
     * Same read pattern as getBudgetElements, applied to the group table; groups come back in
     * query order with their id and name.
     */
    public ArrayList<BudgetElementGroup> getBudgetElementGroups() {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<BudgetElementGroup> budgetGroupElementsArray = new ArrayList<>();

        String[] columns = new String[] {"budget_elements_groups_id",
                "budget_elements_groups_name"};

        Cursor cursor = null;

        try {
            cursor = db.query("budget_elements_groups", columns, null, null, null,
                    null, null);

            while (cursor.moveToNext()) {
                BudgetElementGroup budgetElementsGroup = new BudgetElementGroup
                        (cursor.getInt(cursor.getColumnIndex("budget_elements_groups_id")),
                                cursor.getString(cursor.getColumnIndex("budget_elements_groups_name")));
                budgetGroupElementsArray.add(budgetElementsGroup);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return budgetGroupElementsArray;
    }

    /**
     * Rebuilds each BudgetObject with its is-main flag read as an int. An empty table and a failed
     * query both produce an empty list, because the error is reported rather than thrown.
     */
    public ArrayList<BudgetObject> getBudgetObjects() {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<BudgetObject> budgetObjectsArray = new ArrayList<>();

        String[] columns = new String[] {"budget_objects_id",
                "budget_objects_name",
                "budget_objects_is_main"};

        Cursor cursor = null;

        try {
            cursor = db.query("budget_objects", columns, null, null, null,
                    null, null);

            while (cursor.moveToNext()) {
                BudgetObject budgetObject = new BudgetObject
                        (cursor.getString(cursor.getColumnIndex("budget_objects_id")),
                                cursor.getString(cursor.getColumnIndex("budget_objects_name")),
                                cursor.getInt(cursor.getColumnIndex("budget_objects_is_main")));
                budgetObjectsArray.add(budgetObject);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return budgetObjectsArray;
    }

    /**
     * The date argument is passed without a wildcard, so LIKE only matches stored dates whose text
     * equals budgetDate, ignoring ASCII case and treating any % or _ in the argument as a pattern.
     * Only the group id and amount are read, so the returned BudgetAmount objects carry no date or
     * object id.
     */
    public ArrayList<BudgetAmount> getBudgetAmounts(String budgetDate, BudgetObject budgetObject) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<BudgetAmount> budgetAmountsArray = new ArrayList<>();

        String[] columns = new String[] {"budget_elements_groups_id", "budget_amounts_amount"};

        String selection = "budget_amounts_date LIKE ? and budget_objects_id = ?";
        String[] selectionArgs = new String[] {budgetDate, budgetObject.getId()};

        Cursor cursor = null;

        try {
            cursor = db.query("budget_amounts", columns, selection, selectionArgs, null,
                    null, null);

            while (cursor.moveToNext()) {
                BudgetAmount budgetAmount = new BudgetAmount
                        (cursor.getInt(cursor.getColumnIndex("budget_elements_groups_id")),
                                cursor.getDouble(cursor.getColumnIndex("budget_amounts_amount")));
                budgetAmountsArray.add(budgetAmount);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return budgetAmountsArray;
    }

    /**
     * Appending "%" makes the date a prefix match: a year-and-month string matches every document
     * of that object whose stored date text begins with it. Rows are sorted newest first by the
     * text order of docs_purchase_doc_date. docs_purchase_doc_no is not selected, so documents
     * built here do not carry it.
     */
    public ArrayList<PurchaseDoc> getPurchaseDocsForDate(String docDate, BudgetObject budgetObject) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<PurchaseDoc> purchaseDocsArray = new ArrayList<>();

        String[] columns = new String[] {"docs_purchase_id", "budget_objects_id",
                "docs_purchase_seller_name",
                "docs_purchase_doc_date", "docs_purchase_note", "receipt_amount", "docs_purchase_snapshot_id",
                "docs_purchase_status"};

        String selection = "docs_purchase_doc_date LIKE ? and budget_objects_id = ?";
        String[] selectionArgs = new String[] {docDate + "%", budgetObject.getId()};

        Cursor cursor = null;

        try {
            cursor = db.query("docs_purchase", columns, selection, selectionArgs, null,
                    null, "docs_purchase_doc_date DESC");

            while (cursor.moveToNext()) {
                PurchaseDoc purchaseDoc = new PurchaseDoc
                        (cursor.getString(cursor.getColumnIndex("docs_purchase_id")),
                                cursor.getString(cursor.getColumnIndex("budget_objects_id")),
                                cursor.getString(cursor.getColumnIndex("docs_purchase_seller_name")),
                                cursor.getString(cursor.getColumnIndex("docs_purchase_doc_date")),
                                cursor.getString(cursor.getColumnIndex("docs_purchase_note")),
                                cursor.getDouble(cursor.getColumnIndex("receipt_amount")),
                                cursor.getInt(cursor.getColumnIndex("docs_purchase_snapshot_id")),
                                cursor.getInt(cursor.getColumnIndex("docs_purchase_status")));
                purchaseDocsArray.add(purchaseDoc);
            }

        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Lines are loaded only after the header cursor is closed, with one extra query per
        // document. For example, five matching documents cost six queries in all.
        for(PurchaseDoc purchaseDoc : purchaseDocsArray) {
            purchaseDoc.setPurchaseElements(getPurchaseElementForDoc(purchaseDoc.getId()));
        }

        return purchaseDocsArray;
    }

    /**
     * Uses an inner join with budget_elements, so a line whose budget element is no longer in that
     * table is not returned. This matters because insertBudgetElements replaces the whole element
     * table. The element name comes from the joined table.
     */
    private ArrayList<PurchaseElement> getPurchaseElementForDoc(String purchaseDocId) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        String rawQ = "SELECT pElem.docs_purchase_id, pElem.budget_elements_id, bElem.budget_elements_name," +
                " pElem.docs_purchase_items_amount FROM purchase_elements_table pElem" +
                " INNER JOIN budget_elements bElem ON bElem.budget_elements_id = pElem.budget_elements_id" +
                " WHERE docs_purchase_id = ?";

        ArrayList<PurchaseElement> arrayList = new ArrayList<>();

        Cursor cursor = null;

        try {
            // For a String argument String.valueOf returns the same text, or the text "null" when
            // the id is null.
            cursor = db.rawQuery(rawQ, new String[] {String.valueOf(purchaseDocId)});

            while (cursor.moveToNext()) {
                PurchaseElement purchaseElement = new PurchaseElement
                        (cursor.getString(cursor.getColumnIndex("docs_purchase_id")),
                                cursor.getDouble(cursor.getColumnIndex("docs_purchase_items_amount")),
                                cursor.getString(cursor.getColumnIndex("budget_elements_name")),
                                cursor.getInt(cursor.getColumnIndex("budget_elements_id")));
                arrayList.add(purchaseElement);
            }

        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Each stored text is turned back into a Uri with Uri.parse; a document with no photos yields
     * an empty list.
     */
    public List<Uri> getPurchaseReceiptPhotoUris(String docId) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        List<Uri> uriList = new ArrayList<>();

        String[] columns = new String[] {"purchase_receipt_photo_uri"};
        String selection = "docs_purchase_id = ?";
        String[] selectionArgs = new String[] {docId};

        Cursor cursor = null;

        try {
            cursor = db.query("purchase_photos", columns, selection, selectionArgs, null,
                    null, null);

            while (cursor.moveToNext()) {
                uriList.add(Uri.parse(cursor.getString(cursor.getColumnIndex("purchase_receipt_photo_uri"))));
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uriList;
    }

    /**
     * Names are sorted ascending in SQL and then reduced to distinct values. Because contains
     * keeps only the first occurrence, the list stays sorted. Each contains call scans every name
     * kept so far, so the work grows with the number of rows times the number of distinct names.
     */
    public ArrayList<String> getSellerNames() {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();
        ArrayList<String> arrayList = new ArrayList<>();
        String[] columns = new String[] {"docs_purchase_seller_name"};

        Cursor cursor = null;

        try {
            cursor = db.query("docs_purchase", columns, null, null, null,
                    null, "docs_purchase_seller_name ASC");

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("docs_purchase_seller_name"));

                if (!arrayList.contains(name)) {
                    arrayList.add(name);
                }
            }

        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * The FROM clause pairs every budget element with every document of the object whose date
     * starts with chosenDate. Each element's lines are then left-joined within those documents,
     * and the rows are grouped by element name. An element therefore appears as soon as the period
     * has any document, even when it has no lines in the period, and a period with no documents
     * returns no rows at all. Group and budget amount are joined by group id. Budget amounts must
     * match chosenDate exactly, while documents only need the prefix.
     */
    public List<GraphData> getGraphDataByDate(String chosenDate, BudgetObject budgetObject) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();

        String rawQ = "SELECT bElem.budget_elements_name, " +
                "bGroup.budget_elements_groups_name, " +
                "SUM(pElem.docs_purchase_items_amount) AS docs_purchase_items_total_amount, " +
                "bAmount.budget_amounts_amount " +
                "FROM budget_elements bElem, docs_purchase docs " +
                " LEFT JOIN purchase_elements_table pElem" +
                " ON docs.docs_purchase_id = pElem.docs_purchase_id AND pElem.budget_elements_id = bElem.budget_elements_id" +
                " INNER JOIN budget_elements_groups bGroup" +
                " ON bElem.budget_elements_groups_id = bGroup.budget_elements_groups_id" +
                " LEFT JOIN budget_amounts bAmount" +
                " ON bGroup.budget_elements_groups_id = bAmount.budget_elements_groups_id AND bAmount.budget_amounts_date = ?" +
                " AND bAmount.budget_objects_id = ?" +
                " WHERE docs.docs_purchase_doc_date LIKE ?" +
                " AND docs.budget_objects_id = ?" +
                " GROUP BY bElem.budget_elements_name";
        // The arguments follow the order of the placeholders: date and object id for the
        // budget_amounts join first, then the date prefix and object id for the WHERE clause.
        String[] selectionArgs = new String[] {String.valueOf(chosenDate), String.valueOf(budgetObject.getId()),
                chosenDate + "%", String.valueOf(budgetObject.getId())};

        List<GraphData> graphDataList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(rawQ, selectionArgs);

            while (cursor.moveToNext()) {
                GraphData graphData = new GraphData(cursor.getString(cursor.getColumnIndex("budget_elements_name")),
                        cursor.getString(cursor.getColumnIndex("budget_elements_groups_name")),
                        cursor.getDouble(cursor.getColumnIndex("docs_purchase_items_total_amount")),
                        cursor.getDouble(cursor.getColumnIndex("budget_amounts_amount")));
                graphDataList.add(graphData);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return graphDataList;
    }

    /**
     * Collects every document whose snapshot id is 0 and turns each into one JSON object, keyed by
     * document id, with its lines under Items. The inner join leaves out documents that have no
     * lines. Amounts are read with getString, so they go into the JSON as text.
     */
    public HashMap<String, JSONObject> getPurchaseDocSyncList() {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();

        String rawQ = "SELECT docs.docs_purchase_id, docs.budget_objects_id, docs.docs_purchase_doc_date, " +
                "docs.docs_purchase_note, docs.docs_purchase_seller_name, " +
                "docs.docs_purchase_doc_no, pElem.budget_elements_id, pElem.docs_purchase_items_amount" +
                " FROM docs_purchase docs INNER JOIN purchase_elements_table pElem" +
                " ON docs.docs_purchase_id = pElem.docs_purchase_id WHERE docs.docs_purchase_snapshot_id= 0";

        HashMap<String, JSONObject> syncDocMap = new HashMap<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(rawQ, null);

            while (cursor.moveToNext()) {

                String docId = cursor.getString(cursor.getColumnIndex("docs_purchase_id"));

                // The join returns one row per line, repeating the header columns. The first row
                // of a document creates its JSON with the header fields and a one-item Items
                // array, and each later row appends to that array. A document with three lines
                // gives three rows, one map entry and three items. The map gives no order to the
                // documents.
                if (!syncDocMap.containsKey(docId)) {
                    JSONObject jsonObject = new JSONObject();

                    // JSONObject.put with a null value removes the key, so a document with a null
                    // note or doc number has no Note or DocNo key at all.
                    jsonObject.put("OuterId", docId);
                    jsonObject.put("BudgetObjectId", cursor.getString(cursor.getColumnIndex("budget_objects_id")));
                    jsonObject.put("Date", cursor.getString(cursor.getColumnIndex("docs_purchase_doc_date")));
                    jsonObject.put("Note", cursor.getString(cursor.getColumnIndex("docs_purchase_note")));
                    jsonObject.put("TransactionName", cursor.getString(cursor.getColumnIndex("docs_purchase_seller_name")));
                    jsonObject.put("DocNo",cursor.getString(cursor.getColumnIndex("docs_purchase_doc_no")));

                    JSONObject jsonElementsObject = new JSONObject();

                    jsonElementsObject.put("Id", cursor.getInt(cursor.getColumnIndex("budget_elements_id")));
                    jsonElementsObject.put("Amount", cursor.getString(cursor.getColumnIndex("docs_purchase_items_amount")));
                    JSONArray jsonElementsArray = new JSONArray();
                    jsonElementsArray.put(jsonElementsObject);
                    jsonObject.put("Items", jsonElementsArray);

                    syncDocMap.put(docId, jsonObject);
                } else {
                    JSONArray jsonElementsArray = syncDocMap.get(docId).getJSONArray("Items");
                    JSONObject jsonElementsObject = new JSONObject();

                    jsonElementsObject.put("Id", cursor.getInt(cursor.getColumnIndex("budget_elements_id")));
                    jsonElementsObject.put("Amount", cursor.getString(cursor.getColumnIndex("docs_purchase_items_amount")));
                    jsonElementsArray.put(jsonElementsObject);
                }

            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return syncDocMap;
    }

    /**
     * Sums budget amounts whose date text falls in the half-open range from periodStartDate up to,
     * but not including, currentDate. This only matches calendar order when every stored date uses
     * one format whose text order follows time order.
     */
    public double getBudgetForPeriod(String periodStartDate, String currentDate, BudgetObject budgetObject) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();

        String rawQ = "SELECT sum(budget_amounts_amount) as period_budget FROM budget_amounts" +
                " WHERE budget_amounts_date >= ?" +
                " AND budget_amounts_date < ?" +
                " AND budget_objects_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(periodStartDate), String.valueOf(currentDate),
                String.valueOf(budgetObject.getId())};

        double periodBudgetSum = 0.d;

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(rawQ, selectionArgs);

            // An aggregate query without GROUP BY returns exactly one row, so this check reads
            // that row whenever the query ran.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                periodBudgetSum = cursor.getDouble(cursor.getColumnIndex("period_budget"));
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return periodBudgetSum;
    }

    /**
     * Uses the same half-open text range as getBudgetForPeriod, applied to document dates. It adds
     * up line amounts, not receipt_amount, and the inner join means documents without lines add
     * nothing.
     */
    public double getSpendingForPeriod(String periodStartDate, String currentDate, BudgetObject budgetObject) {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();

        String rawQ = "SELECT sum(pe.docs_purchase_items_amount) as period_spending FROM docs_purchase p " +
                " INNER JOIN purchase_elements_table pe" +
                " ON pe.docs_purchase_id = p.docs_purchase_id" +
                " WHERE p.docs_purchase_doc_date >= ?" +
                " AND p.docs_purchase_doc_date < ?" +
                " AND p.budget_objects_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(periodStartDate), String.valueOf(currentDate),
                String.valueOf(budgetObject.getId())};

        double periodSpendingSum = 0.d;

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(rawQ, selectionArgs);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                periodSpendingSum = cursor.getDouble(cursor.getColumnIndex("period_spending"));
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return periodSpendingSum;
    }

    /**
     * Collects the snapshot id of every document as text, with repeats and zeros included, and
     * hands the list to Utils.getSnapshotIdString, whose result is returned as is.
     */
    public String getPurchaseDocsSnapshotIdString() {
        SQLiteDatabase db = budgetDBHelper.getReadableDatabase();

        String[] columns = new String[] {"docs_purchase_snapshot_id"};

        List<String> snapIdArray = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query("docs_purchase", columns, null, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                snapIdArray.add(cursor.getString(cursor.getColumnIndex("docs_purchase_snapshot_id")));
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Utils.getSnapshotIdString(snapIdArray);
    }


    //////////////////////////// UPDATE /////////////////////////////

    public void updatePurchaseDoc(PurchaseDoc doc) {
        // Overwrites the header row that has the document's id. docs_purchase_doc_no is not in the
        // values, so its stored value stays unchanged. Updating an id that is not stored changes
        // no rows, but the lines below are still deleted and reinserted.
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String selection = "docs_purchase_id = ? ";
            String[] selectionArgs = new String[] {doc.getId()};

            ContentValues values = new ContentValues();
            values.put("docs_purchase_id", doc.getId());
            values.put("budget_objects_id", doc.getBudgetObjectId());
            values.put("docs_purchase_seller_name", doc.getSellerName());
            values.put("docs_purchase_doc_date", doc.getDate());
            values.put("docs_purchase_note", doc.getNote());
            values.put("receipt_amount", doc.getReceiptAmount());
            values.put("docs_purchase_snapshot_id", doc.getSnapshotId());
            values.put("docs_purchase_status", doc.getStatus());
            db.update("docs_purchase", values, selection, selectionArgs);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }

        // Old lines must be removed before reinserting, because the composite key would reject a
        // line already stored; this also drops lines the document no longer has.
        deletePurchaseElementsByDocId(doc.getId());

        // No setDocId call is made here, so each line is stored under the document id it already
        // holds, and callers must have set it to this document's id.
        for(PurchaseElement docElement : doc.getPurchaseElements()) {
            insertPurchaseElement(docElement);
        }
    }

    /**
     * Updates stored objects matched by id. An object not already in the table is not added,
     * because update then affects zero rows. The whole loop shares one try block, so an exception
     * stops the remaining updates.
     */
    public void updateBudgetObject(List<BudgetObject> budgetObjects) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String selection = "budget_objects_id = ?";

            for (BudgetObject budgetObject : budgetObjects) {
                String[] selectionArgs = new String[] {budgetObject.getId()};

                ContentValues values = new ContentValues();
                values.put("budget_objects_id", budgetObject.getId());
                values.put("budget_objects_name", budgetObject.getName());
                values.put("budget_objects_is_main", budgetObject.getIsMain());
                db.update("budget_objects", values, selection, selectionArgs);
            }
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Changes only the snapshot column. Any value other than 0 takes the document out of
     * getPurchaseDocSyncList, whose query selects snapshot id 0.
     */
    public void updatePurchaseDocSnapshotId(String purchaseDocId, int newSnapshotValue) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String selection = "docs_purchase_id = ? ";
            String[] selectionArgs = new String[] {purchaseDocId};

            ContentValues values = new ContentValues();
            values.put("docs_purchase_snapshot_id", newSnapshotValue);
            db.update("docs_purchase", values, selection, selectionArgs);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    //////////////////////////////////////////////////////
    //////////////////////// DELETE //////////////////////
    //////////////////////////////////////////////////////

    public void deletePurchaseDocAndElementsBySnapshotId(String snapshotId) {
        // Element rows are linked by document id, not by snapshot id, so the id has to be read
        // before the header delete removes it. Only the first matching row's id is read, while the
        // header delete removes every document with this snapshot id.
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String whereClause = "docs_purchase_snapshot_id = ?";
            String[] whereArgs = new String[] {snapshotId};

            String purchaseDocId = "";

            Cursor cursor = db.query("docs_purchase", new String[] {"docs_purchase_id"}, whereClause, whereArgs, null,
                    null, null);

            if (cursor.moveToFirst()) {
                purchaseDocId = cursor.getString(cursor.getColumnIndex("docs_purchase_id"));
            }

            cursor.close();

            db.delete("docs_purchase", whereClause, whereArgs);

            whereClause = "docs_purchase_id = ?";
            db.delete("purchase_elements_table", whereClause, new String[] {purchaseDocId});
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Removes all lines of one document and leaves its header; updatePurchaseDoc calls this before
     * reinserting the current lines.
     */
    public void deletePurchaseElementsByDocId(String purchaseDocId) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String whereClause = "docs_purchase_id = ?";
            String[] whereArgs = new String[] {purchaseDocId};

            db.delete("purchase_elements_table", whereClause, whereArgs);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    /**
     * Both tables name the link column docs_purchase_id, so one where clause and argument array
     * serve both deletes. Rows in purchase_photos for the document are not touched.
     */
    public void deletePurchaseDocAndElementsByDocId(String purchaseDocId) {
        SQLiteDatabase db = budgetDBHelper.getWritableDatabase();
        try {
            String whereClause = "docs_purchase_id = ?";
            String[] whereArgs = new String[] {purchaseDocId};

            db.delete("docs_purchase", whereClause, whereArgs);
            db.delete("purchase_elements_table", whereClause, whereArgs);
        } catch (Exception e) {
            NotificationUtils.showError(mContext, e.getMessage());
        }
    }

    //////////////////////////////////////////////////////
    ////////////////////// SQLite Helper ////////////////
    /////////////////////////////////////////////////////

    private class BudgetDBHelper extends SQLiteOpenHelper {

        /**
         * Opens the database named budgetDB at the version in DBConstants. Raising that version
         * calls onUpgrade, which is empty, so existing tables and data are left as they are.
         */
        private BudgetDBHelper(Context context) {
            super(context, "budgetDB", null, DBConstants.BUDGET_DATABASE_VERSION);
        }

        /**
         * Runs only when the database is first created and creates eight tables in order. If a
         * statement fails, the error is logged under the SQLHelper tag and the statements after it
         * are skipped. The exception is not rethrown, so the helper still treats creation as
         * complete.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE budget_objects(budget_objects_id TEXT PRIMARY KEY," +
                        "budget_objects_name TEXT," +
                        "budget_objects_is_main INTEGER)");
                db.execSQL("CREATE TABLE budget_elements_groups(budget_elements_groups_id INTEGER PRIMARY KEY," +
                        "budget_elements_groups_name TEXT)");
                db.execSQL("CREATE TABLE budget_elements(budget_elements_id INTEGER PRIMARY KEY," +
                        "budget_elements_name TEXT," +
                        "budget_element_icon_uri TEXT," +
                        "budget_elements_groups_id INTEGER)");
                db.execSQL("CREATE TABLE budget_amounts(budget_objects_id TEXT," +
                        "budget_amounts_date TEXT," +
                        "budget_elements_groups_id INTEGER," +
                        "budget_amounts_amount REAL)");
                db.execSQL("CREATE TABLE docs_purchase(docs_purchase_id TEXT PRIMARY KEY," +
                        "budget_objects_id TEXT," +
                        "docs_purchase_doc_date TEXT," +
                        "docs_purchase_doc_no TEXT," +
                        "docs_purchase_note TEXT," +
                        "receipt_amount REAL," +
                        "docs_purchase_snapshot_id INTEGER," +
                        "docs_purchase_status INTEGER," +
                        "docs_purchase_seller_name TEXT)");
                // The composite primary key allows one line per budget element in each document.
                db.execSQL("CREATE TABLE purchase_elements_table(" +
                        "docs_purchase_id TEXT," +
                        "budget_elements_id INTEGER," +
                        "budget_elements_name TEXT," +
                        "docs_purchase_items_amount REAL," +
                        " PRIMARY KEY(docs_purchase_id,budget_elements_id)" +
                        ")");

                db.execSQL("CREATE TABLE obj_snapshot(obj_name TEXT PRIMARY KEY," +
                        "obj_last_snap_id INTEGER)");

                db.execSQL("CREATE TABLE purchase_photos (purchase_photo_id TEXT PRIMARY KEY," +
                        "docs_purchase_id TEXT, purchase_receipt_photo_uri TEXT)");

            } catch (SQLException e) {
                Log.e("SQLHelper", e.getMessage());
            }
        }

        /**
         * Left empty: a version change neither migrates the schema nor drops any data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
