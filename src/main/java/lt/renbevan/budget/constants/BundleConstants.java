/*
 * Shared string keys, one per kind of passed value: the purchase document, its id and date,
 * element groups, elements, dialog type and budget object.
 */
package lt.renbevan.budget.constants;

public class BundleConstants {
    public static final String PURCHASE_DOC = "purchase_doc";
    public static final String PURCHASE_DOC_ID = "purchase_doc_id";
    public static final String PURCHASE_DATE = "purchase_date";
    public static final String BUDGET_ELEMENT_GROUPS = "budget_element_groups";
    public static final String BUDGET_ELEMENTS = "budget_elements";
    public static final String DIALOG_TYPE = "dialog_type";
    public static final String BUDGET_OBJECT = "budget_object";
}
