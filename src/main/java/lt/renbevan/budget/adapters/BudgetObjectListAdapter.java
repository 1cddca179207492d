/*
 * Lists budget objects in a RecyclerView and lets a tap make one of them the main object. On a tap
 * the click handler first clears the main flag on every object in the shared list and sets it on
 * the tapped one. It then writes the whole list through BudgetDBAdapter and finally notifies the
 * two listeners. The list is held by reference, so the flag changes are also visible to whoever
 * supplied it.
 */
package lt.renbevan.budget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.intefaces.BudgetObjectSelectionListener;
import lt.renbevan.budget.intefaces.SelectionListener;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.utils.BudgetDBAdapter;

public class BudgetObjectListAdapter extends RecyclerView.Adapter<BudgetObjectListAdapter.BudgetObjectViewHolder> {
    private Context mContext;
    /**
     * Shared with the caller; the click handler changes the isMain flag on these objects in place.
     */
    private List<BudgetObject> mBudgetObjects;
    private SelectionListener mSelectionListener;
    private BudgetObjectSelectionListener mBudgetObjectSelectionListener;

    public BudgetObjectListAdapter(Context context,
                                   List<BudgetObject> budgetObjects,
                                   SelectionListener selectionListener,
                                   BudgetObjectSelectionListener budgetObjectSelectionListener) {

        this.mContext = context;
        this.mBudgetObjects = budgetObjects;
        this.mSelectionListener = selectionListener;
        this.mBudgetObjectSelectionListener = budgetObjectSelectionListener;
    }

    @Override
    public BudgetObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.budget_object_item, parent, false);
        return new BudgetObjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BudgetObjectViewHolder holder, int position) {
        final BudgetObject budgetObject = mBudgetObjects.get(position);

        holder.txtBudgetObjectName.setText(budgetObject.getName());
        // A new listener is set on every bind so a recycled row always acts on the object now
        // bound to it, not the one it showed before.
        holder.llBudgetObjectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting every flag before setting one keeps exactly one main object; for
                // example, tapping the second of three objects leaves flags 0, 1, 0.
                for (BudgetObject budgetObjectSingle : mBudgetObjects) {
                    budgetObjectSingle.setIsMain(0);
                }

                budgetObject.setIsMain(1);

                BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(mContext);
                // The whole list is passed, so the cleared flags of the other objects are stored
                // along with the new main one.
                budgetDBAdapter.updateBudgetObject(mBudgetObjects);

                // The listeners run only after the store call returns, with the budget-object
                // listener called before the general selection listener.
                mBudgetObjectSelectionListener.onBudgetObjectSelected(budgetObject);
                mSelectionListener.onSelected();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBudgetObjects.size();
    }

    class BudgetObjectViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llBudgetObjectItem;
        TextView txtBudgetObjectName;

        private BudgetObjectViewHolder(View itemView) {
            super(itemView);

            llBudgetObjectItem = itemView.findViewById(R.id.ll_budget_object_item);
            txtBudgetObjectName = itemView.findViewById(R.id.budget_object_name);
        }
    }
}
