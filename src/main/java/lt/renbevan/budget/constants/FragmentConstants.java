/*
 * String tags, one each for the sync, register purchase and budget graph dialogs.
 */
package lt.renbevan.budget.constants;

public class FragmentConstants {
    public static final String SYNC_DIALOG = "sync_dialog";
    public static final String REGISTER_PURCHASE_DIALOG = "register_purchase_dialog";
    public static final String BUDGET_GRAPH_DIALOG = "budget_graph_dialog";
}
