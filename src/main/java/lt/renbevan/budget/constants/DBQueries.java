/*
 * Builds the CREATE TABLE statements from DBConstants names, so a string changes only when those
 * constants do. Tables link through repeated id columns, with no declared foreign keys:
 * budget_amounts and docs_purchase carry a budget object id, budget_elements carries a group id,
 * and purchase elements and photos carry a purchase document id. Dates are stored as TEXT and
 * amounts as REAL.
 */
package lt.renbevan.budget.constants;

public class DBQueries {
    public static final String CREATE_BUDGET_OBJECTS_TABLE = "CREATE TABLE " + DBConstants.BUDGET_OBJECTS_TABLE + "(" +
            DBConstants.BUDGET_OBJECTS_ID + " TEXT PRIMARY KEY," +
            DBConstants.BUDGET_OBJECTS_NAME + " TEXT," +
            DBConstants.BUDGET_OBJECTS_IS_MAIN + " INTEGER)";
    /**
     * No primary key, so duplicate rows for the same object, date and group are accepted.
     */
    public static final String CREATE_BUDGET_AMOUNTS_TABLE = "CREATE TABLE " + DBConstants.BUDGET_AMOUNTS_TABLE + "(" +
            DBConstants.BUDGET_OBJECTS_ID + " TEXT," +
            DBConstants.BUDGET_AMOUNTS_DATE + " TEXT," +
            DBConstants.BUDGET_ELEMENTS_GROUPS_ID + " INTEGER," +
            DBConstants.BUDGET_AMOUNTS_AMOUNT + " REAL)";
    public static final String CREATE_BUDGET_ELEMENTS_TABLE = "CREATE TABLE " + DBConstants.BUDGET_ELEMENTS_TABLE + "(" +
            DBConstants.BUDGET_ELEMENTS_ID + " INTEGER PRIMARY KEY," +
            DBConstants.BUDGET_ELEMENTS_NAME + " TEXT," +
            DBConstants.BUDGET_ELEMENTS_ICON_URI + " TEXT," +
            DBConstants.BUDGET_ELEMENTS_GROUPS_ID + " INTEGER)";
    public static final String CREATE_BUDGET_ELEMENTS_GROUPS_TABLE = "CREATE TABLE " + DBConstants.BUDGET_ELEMENTS_GROUPS_TABLE + "(" +
            DBConstants.BUDGET_ELEMENTS_GROUPS_ID + " INTEGER PRIMARY KEY," +
            DBConstants.BUDGET_ELEMENTS_GROUPS_NAME + " TEXT)";
    /**
     * Document id is a TEXT primary key; a second row with the same id is rejected.
     */
    public static final String CREATE_DOCS_PURCHASE_TABLE = "CREATE TABLE " + DBConstants.DOCS_PURCHASE_TABLE + "(" +
            DBConstants.DOCS_PURCHASE_ID + " TEXT PRIMARY KEY," +
            DBConstants.BUDGET_OBJECTS_ID + " TEXT," +
            DBConstants.DOCS_PURCHASE_DOC_DATE + " TEXT," +
            DBConstants.DOCS_PURCHASE_DOC_NO + " TEXT," +
            DBConstants.DOCS_PURCHASE_NOTE + " TEXT," +
            DBConstants.DOCS_RECEIPT_AMOUNT + " REAL," +
            DBConstants.DOCS_PURCHASE_SNAPSHOT_ID + " INTEGER," +
            DBConstants.DOCS_PURCHASE_STATUS + " INTEGER," +
            DBConstants.DOCS_PURCHASE_SELLER_NAME + " TEXT)";
    /**
     * Composite key on document id and element id allows one line per element per document: two
     * rows for element 7 in one document conflict, while element 7 in two documents is fine. The
     * element name is copied into each line.
     */
    public static final String CREATE_PURCHASE_ELEMENTS_TABLE = "CREATE TABLE " + DBConstants.PURCHASE_ELEMENTS_TABLE + "(" +
            DBConstants.DOCS_PURCHASE_ID + " TEXT," +
            DBConstants.BUDGET_ELEMENTS_ID + " INTEGER," +
            DBConstants.BUDGET_ELEMENTS_NAME + " TEXT," +
            DBConstants.PURCHASE_ELEMENTS_AMOUNT + " REAL," +
            " PRIMARY KEY(" + DBConstants.DOCS_PURCHASE_ID + "," + DBConstants.BUDGET_ELEMENTS_ID + "))";
    /**
     * Photo id alone is the key, so one document id can appear on many photo rows.
     */
    public static final String CREATE_PURCHACSE_RECEIPT_PHOTO_TABLE = "CREATE TABLE " + DBConstants.PURCHASE_RECEIPT_PHOTO_TABLE + " (" +
            DBConstants.PURCHASE_RECEIPT_PHOTO_ID + " TEXT PRIMARY KEY," +
            DBConstants.DOCS_PURCHASE_ID + " TEXT, " +
            DBConstants.PURCHASE_RECEIPT_PHOTO_URI + " TEXT)";
    public static final String CREATE_OBJ_SNAPSHOTS_TABLE = "CREATE TABLE " + DBConstants.OBJ_SNAPSHOTS_TABLE + "(" +
            DBConstants.OBJ_SNAPSHOTS_NAME + " TEXT PRIMARY KEY," +
            DBConstants.OBJ_SNAPSHOTS_LAST_SNAP_ID + " INTEGER)";
}
