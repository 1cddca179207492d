/*
 * JSON field names and a few literal values for web service requests and responses, grouped as
 * common, request and response. Many constants share one value, such as 'Id', 'Items', 'Name' or
 * 'Date', so a constant picks the right field only when read from the right enclosing object; the
 * constant name records that object, the value does not. JSON key lookups by these strings are
 * case-sensitive.
 */
package lt.renbevan.budget.constants;

public class WSJSONConstants {
    //JSON Common
    public static final String RESULT_STATUS = "ResultStatus";
    public static final String RESULT_STATUS_ERROR_MSG = "Msg";
    /**
     * These two are hyphenated, unlike the CamelCase names elsewhere, and must match exactly,
     * including case.
     */
    public static final String LICENSE_APP_SETTINGS_WS_URL_ID = "Budget-api_url";
    public static final String LICENSE_MODULE_ID_CORE = "BudgetDr-Core";

    //Request
    public static final String CONSUMER = "Consumer";
    public static final String CONSUMER_LICENSE_KEY = "LicenseKey";
    public static final String CONSUMER_DEVICE_ID = "DeviceId";
    public static final String CONSUMER_LANGUAGE_CODE = "LanguageCode";
    public static final String CONSUMER_SESSION = "Session";
    /**
     * Just 'Id', identical to ITEMS_ID, LOGIN_SESSION_ID and others, so it is meaningful only
     * within whichever object holds it.
     */
    public static final String CONSUMER_SESSION_ID = "Id";
    public static final String SYNC_BUDGET_OBJECT_ID = "BudgetObjectId";
    public static final String SYNC_DATE = "Date";
    public static final String SYNC_NOTE = "Note";
    public static final String SYNC_OUTER_ID = "OuterId";
    public static final String SYNC_FILES_FILE = "File_";
    public static final String SYNC_FILES_FILE_NAME = "_FileName";
    public static final String SYNC_DOC_NO = "DocNo";
    public static final String PROFILE_AVATAR = "AvatarBase64";
    /**
     * Delete and new document lists use underscore-joined names, 'Documents_Delete' and
     * 'Documents_New'.
     */
    public static final String SYNC_DOCS_DELETE = "Documents_Delete";
    public static final String SYNC_SNAPSHOT_ID = "ObjSnapshotId";
    public static final String SYNC_DOCS_NEW = "Documents_New";
    public static final String SYNC_PURCHASE_DOC = "PurchaseDocument";
    public static final String ITEMS = "Items";
    public static final String ITEMS_ID = "Id";
    public static final String SYNC_DOC_NEW_OUTER_ID = "OuterId";
    public static final String SYNC_DOCS_NEW_DATE = "Date";
    public static final String SYNC_DOCS_NEW_DOC_NO = "DocNo";
    public static final String SYNC_DOCS_NEW_NOTE = "Note";
    public static final String SYNC_ITEMS = "Items";
    public static final String SYNC_ITEMS_AMOUNT = "Amount";
    public static final String SYNC_TRANSACTION_NAME = "TransactionName";
    public static final String SYNC_DOCS_NEW_SNAPSHOT_ID = "Id";
    /**
     * 'ObjectId' here, not 'BudgetObjectId' as in SYNC_BUDGET_OBJECT_ID; the two are different
     * fields.
     */
    public static final String SYNC_DOCS_NEW_BUDGET_OBJECT_ID = "ObjectId";
    public static final String SYNC_DOCS_DELETE_SNAPSHOT_ID = "Id";
    public static final String SYNC_DOCS_NEW_ITEMS = "Items";
    public static final String SYNC_DOCS_NEW_ITEMS_ID = "Id";
    public static final String SYNC_DOCS_NEW_ITEMS_AMOUNT = "Amount";
    public static final String SYNC_DOCS_NEW_TRANSACTION_NAME = "TransactionName";
    public static final String SYNC_ITEMS_ID = "Id";
    public static final String ITEMS_GROUP_ID = "GroupId";
    public static final String RESPONSE_RESULT_STATUS_IS_OK = "IsOk";
    public static final String RESPONSE_RESULT_STATUS = "ResultStatus";
    /**
     * Same value as SYNC_PURCHASE_DOC.
     */
    public static final String POST_PURCHASE_DOC = "PurchaseDocument";
    public static final String POST_SNAPSHOT_ID_LIST = "SnapshotId_List";

    //Response
    public static final String PROFILE_NAME = "Name";
    public static final String PROFILE_SURNAME = "Surname";
    public static final String LOGIN_SESSION = "Session";
    public static final String LOGIN_SESSION_ID = "Id";
    public static final String LICENSE = "License";
    public static final String LICENSE_ISSUED = "Issued";
    public static final String LICENSE_ISSUED_TO = "IssuedTo";
    public static final String LICENSE_ISSUED_STATUS = "Status";
    /**
     * A status value to compare with, lowercase 'ok', not a field name; distinct from the 'IsOk'
     * field key.
     */
    public static final String LICENSE_ISSUED_STATUS_POSITIVE = "ok";
    public static final String LICENSE_APP = "App";
    public static final String LICENSE_APP_NAME = "Name";
    public static final String LICENSE_APP_SETTINGS = "Settings";
    public static final String LICENSE_APP_SETTINGS_ID = "Id";
    public static final String LICENSE_APP_SETTINGS_VALUE = "Value";
    /**
     * Plural and singular keys that differ only by the final s.
     */
    public static final String LICENSE_MODULES = "Modules";
    public static final String LICENSE_MODULE = "Module";
    public static final String LICENSE_MODULE_ID = "Id";
    public static final String LICENSE_MODULES_VALIDITY = "Validity";
    public static final String ITEM_GROUPS = "ItemsGroups";
    public static final String ITEM_GROUPS_ID = "Id";
    public static final String ITEM_GROUPS_NAME = "Name";
    public static final String ITEMS_NAME = "Name";
    public static final String ITEMS_PICTURE = "Picture";
    public static final String BUDGET_OBJECTS = "Objects";
    public static final String BUDGET_OBJECTS_ID = "Id";
    public static final String BUDGET_OBJECTS_NAME = "Name";
    public static final String BUDGET_AMOUNTS = "BudgetAmounts";
    /**
     * Budget amount keys are abbreviated (GId, PerNo, Amnt), while the request side spells out
     * 'Amount'; a full-word lookup here would miss.
     */
    public static final String BUDGET_AMOUNTS_GROUP_ID = "GId";
    /**
     * 'ObjectId' is also the value of SYNC_DOCS_NEW_BUDGET_OBJECT_ID.
     */
    public static final String BUDGET_AMOUNTS_OBJECT_ID = "ObjectId";
    public static final String BUDGET_AMOUNTS_PERIODS = "Periods";
    public static final String BUDGET_AMOUNTS_PERIOD_NO = "PerNo";
    public static final String BUDGET_AMOUNTS_AMOUNTS = "Amounts";
    public static final String BUDGET_AMOUNTS_AMOUNT = "Amnt";
}
