/*
 * Shows a list of BudgetElement entries as spinner rows, each with the element's name and an
 * optional icon loaded through Glide. The closed spinner (getView) and the open list
 * (getDropDownView) bind rows the same way. Each inflates budget_element_item once per recycled
 * view, caches its two child views in a holder stored as the view's tag, and then fills them from
 * the element at the requested position. Count, items and ids all come from the list passed to the
 * constructor, not from ArrayAdapter's own storage.
 */
package lt.renbevan.budget.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.models.BudgetElement;

public class BudgetElementSpinnerAdapter extends ArrayAdapter<BudgetElement> {

    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes the caller makes to this list show up on the next redraw;
     * getCount, getItem and both view methods read from it.
     */
    private List<BudgetElement> mBudgetElements;
    private Context mContext;

    public BudgetElementSpinnerAdapter(Context context, List<BudgetElement> budgetElements) {
        // Only the context and a layout id go to ArrayAdapter, so its internal list stays empty;
        // the overrides below stand in for it.
        super(context, R.layout.budget_element_item);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mBudgetElements = budgetElements;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        BudgetElementViewHolder budgetElementViewHolder;
        // A null view means there is no row to recycle, so a fresh row is inflated and its holder
        // is attached as the tag; a recycled row already carries its holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.budget_element_item, parent, false);
            budgetElementViewHolder = new BudgetElementViewHolder();
            budgetElementViewHolder.txtName = view.findViewById(R.id.txt_name);
            budgetElementViewHolder.ivIcon = view.findViewById(R.id.iv_icon);
            view.setTag(budgetElementViewHolder);
        } else {
            budgetElementViewHolder = (BudgetElementViewHolder) view.getTag();
        }

        // Position must be within 0 to getCount() - 1, or List.get throws.
        BudgetElement budgetElement = mBudgetElements.get(position);
        budgetElementViewHolder.txtName.setText(budgetElement.getName());

        // The icon is loaded only when the element has a URI string; otherwise a reused row's
        // icon is cleared.
        if (budgetElement.getUriString() != null) {
            Glide.with(mContext)
                    .load(budgetElement.getUriString())
                    .into(budgetElementViewHolder.ivIcon);
        } else {
            Glide.with(mContext).clear(budgetElementViewHolder.ivIcon);
        }

        return view;
    }

    /**
     * Dropdown rows use the same layout and binding as getView, so the selected item and the open
     * list look alike, including the icon-or-clear choice for elements without a URI string.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        BudgetElementViewHolder budgetElementViewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.budget_element_item, parent, false);
            budgetElementViewHolder = new BudgetElementViewHolder();
            budgetElementViewHolder.txtName = view.findViewById(R.id.txt_name);
            budgetElementViewHolder.ivIcon = view.findViewById(R.id.iv_icon);
            view.setTag(budgetElementViewHolder);
        } else {
            budgetElementViewHolder = (BudgetElementViewHolder) view.getTag();
        }

        BudgetElement budgetElement = mBudgetElements.get(position);
        budgetElementViewHolder.txtName.setText(budgetElement.getName());

        if (budgetElement.getUriString() != null) {
            Glide.with(mContext)
                    .load(budgetElement.getUriString())
                    .into(budgetElementViewHolder.ivIcon);
        } else {
            Glide.with(mContext).clear(budgetElementViewHolder.ivIcon);
        }

        return view;
    }

    @Override
    public int getCount() {
        return mBudgetElements.size();
    }

    @Override
    public BudgetElement getItem(int position) {
        return mBudgetElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable if the list
        // changes.
        return position;
    }

    /**
     * Caches the row's name and icon views so findViewById runs only once per inflated row.
     */
    private class BudgetElementViewHolder {
        TextView txtName;
        ImageView ivIcon;
    }
}
