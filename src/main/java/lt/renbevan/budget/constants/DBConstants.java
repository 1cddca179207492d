/*
 * Names the database, its schema version and every table and column that DBQueries assembles into
 * CREATE TABLE statements. Several column names appear in more than one table as link columns:
 * budget_objects_id is in budget_amounts and docs_purchase, and docs_purchase_id is in the
 * purchase elements and photo tables. Each value is the literal SQL identifier, so changing a
 * value changes the schema, while renaming only the constant does not.
 */
package lt.renbevan.budget.constants;

public class DBConstants {
    public static final int BUDGET_DATABASE_VERSION = 3;
    public static final String BUDGET_DATABASE = "budgetDB";

    public static final String BUDGET_OBJECTS_TABLE = "budget_objects";
    public static final String BUDGET_OBJECTS_ID = "budget_objects_id";
    public static final String BUDGET_OBJECTS_NAME = "budget_objects_name";
    public static final String BUDGET_OBJECTS_IS_MAIN = "budget_objects_is_main";

    public static final String BUDGET_AMOUNTS_TABLE = "budget_amounts";
    public static final String BUDGET_AMOUNTS_DATE = "budget_amounts_date";
    public static final String BUDGET_AMOUNTS_AMOUNT = "budget_amounts_amount";

    public static final String BUDGET_ELEMENTS_GROUPS_TABLE = "budget_elements_groups";
    public static final String BUDGET_ELEMENTS_GROUPS_ID = "budget_elements_groups_id";
    public static final String BUDGET_ELEMENTS_GROUPS_NAME = "budget_elements_groups_name";

    public static final String BUDGET_ELEMENTS_TABLE = "budget_elements";
    public static final String BUDGET_ELEMENTS_ID = "budget_elements_id";
    public static final String BUDGET_ELEMENTS_NAME = "budget_elements_name";
    /**
     * Value is singular 'budget_element_icon_uri', not the 'budget_elements_' prefix its
     * neighbours use; SQL gets the value as written.
     */
    public static final String BUDGET_ELEMENTS_ICON_URI = "budget_element_icon_uri";

    public static final String DOCS_PURCHASE_TABLE = "docs_purchase";
    public static final String DOCS_PURCHASE_ID = "docs_purchase_id";
    public static final String DOCS_PURCHASE_SNAPSHOT_ID = "docs_purchase_snapshot_id";
    public static final String DOCS_PURCHASE_STATUS = "docs_purchase_status";
    public static final String DOCS_PURCHASE_DOC_DATE = "docs_purchase_doc_date";
    public static final String DOCS_PURCHASE_DOC_NO = "docs_purchase_doc_no";
    public static final String DOCS_PURCHASE_NOTE = "docs_purchase_note";
    /**
     * Column name has no docs_purchase prefix, though DBQueries puts it in the docs_purchase
     * table.
     */
    public static final String DOCS_RECEIPT_AMOUNT = "receipt_amount";
    public static final String DOCS_PURCHASE_SELLER_NAME = "docs_purchase_seller_name";

    /**
     * Table value ends in '_table', unlike the other table names.
     */
    public static final String PURCHASE_ELEMENTS_TABLE = "purchase_elements_table";
    /**
     * Both column values begin 'docs_purchase_items_', not with the purchase_elements table name.
     */
    public static final String PURCHASE_ELEMENTS_AMOUNT = "docs_purchase_items_amount";
    public static final String PURCHASE_ELEMENTS_TOTAL_AMOUNT = "docs_purchase_items_total_amount";

    public static final String PURCHASE_RECEIPT_PHOTO_TABLE = "purchase_photos";
    public static final String PURCHASE_RECEIPT_PHOTO_ID = "purchase_photo_id";
    public static final String PURCHASE_RECEIPT_PHOTO_URI = "purchase_receipt_photo_uri";

    public static final String OBJ_SNAPSHOTS_TABLE = "obj_snapshot";
    /**
     * obj_snapshot rows are keyed by this name column, each holding one last snapshot id.
     */
    public static final String OBJ_SNAPSHOTS_NAME = "obj_name";
    public static final String OBJ_SNAPSHOTS_LAST_SNAP_ID = "obj_last_snap_id";

    public static final String PERIOD_SPENDING = "period_spending";
    public static final String PERIOD_BUDGET = "period_budget";
}
