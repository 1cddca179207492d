/*
 * Shows the given budget objects in a full-screen list from which one is picked. The list adapter
 * receives this dialog as a SelectionListener, whose onSelected closes the dialog, and it also
 * receives the caller's BudgetObjectSelectionListener, so the dialog itself never handles the
 * chosen object.
 */
package lt.renbevan.budget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.BudgetObjectListAdapter;
import lt.renbevan.budget.intefaces.BudgetObjectSelectionListener;
import lt.renbevan.budget.intefaces.SelectionListener;
import lt.renbevan.budget.models.BudgetObject;

public class BudgetObjectPickerDialog extends Dialog implements SelectionListener {

    private List<BudgetObject> mBudgetObjects;
    /**
     * Context given to the constructor, kept for the list adapter.
     */
    private Context mContext;
    private BudgetObjectSelectionListener mBudgetObjectSelectionListener;

    public BudgetObjectPickerDialog(Context context, List<BudgetObject> budgetObjects, BudgetObjectSelectionListener budgetObjectSelectionListener) {
        super(context);
        mBudgetObjects = budgetObjects;
        mContext = context;
        mBudgetObjectSelectionListener = budgetObjectSelectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_budget_object_picker);
        setTitle(getContext().getString(R.string.label_budget_object));
        RecyclerView rvItemList = findViewById(R.id.rv_budget_objects);
        BudgetObjectListAdapter budgetObjectListAdapter = new BudgetObjectListAdapter(mContext, mBudgetObjects,
                this, mBudgetObjectSelectionListener);
        rvItemList.setAdapter(budgetObjectListAdapter);
        // A RecyclerView draws nothing without a layout manager; this one stacks the rows
        // vertically.
        rvItemList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Only closes the dialog; reporting the chosen object is left to the listener held by the
     * adapter.
     */
    @Override
    public void onSelected() {
        dismiss();
    }
}
