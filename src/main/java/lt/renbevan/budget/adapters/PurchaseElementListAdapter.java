/*
 * Shows the purchase elements of a purchase as ListView rows with an icon, the budget element name
 * and a formatted amount. The icon comes from the matching BudgetElement in a second list, found
 * by a linear search on the budget element id. If there is no such element or no URI, a fixed
 * undefined-icon drawable is shown. Rows are disabled for normal clicks, so the only interaction
 * is a long press on the row layout, which hands the element to PurchaseElementSelectionListener.
 */
package lt.renbevan.budget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.intefaces.PurchaseElementSelectionListener;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.PurchaseElement;

public class PurchaseElementListAdapter extends BaseAdapter {
    Context mContext;
    List<PurchaseElement> mPurchaseElements;
    /**
     * Used only to look up icon URIs and may be null, in which case every row falls back to the
     * undefined icon.
     */
    List<BudgetElement> mBudgetElements;
    PurchaseElementSelectionListener mPurchaseElementSelectionListener;

    public PurchaseElementListAdapter(Context context,
                                      List<PurchaseElement> purchaseElements,
                                      List<BudgetElement> budgetElements,
                                      PurchaseElementSelectionListener purchaseElementSelectionListener) {
        this.mContext = context;
        this.mPurchaseElements = purchaseElements;
        this.mBudgetElements = budgetElements;
        this.mPurchaseElementSelectionListener = purchaseElementSelectionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PurchaseElementViewHolder viewHolder;
        // Read before the recycle check so the long-click listener set below can capture the
        // element for this position.
        final PurchaseElement purchaseElement = getItem(position);

        if (convertView == null) {
            viewHolder = new PurchaseElementViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.purchase_element_item,null);
            viewHolder.mLlPurchaseElementItem = convertView.findViewById(R.id.ll_purchase_element_item);
            viewHolder.mIvIcon = convertView.findViewById(R.id.iv_icon);
            viewHolder.mTxtName = convertView.findViewById(R.id.txt_name);
            viewHolder.mTxtAmount = convertView.findViewById(R.id.txt_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PurchaseElementViewHolder) convertView.getTag();
        }

        viewHolder.mTxtName.setText(purchaseElement.getBudgetElementName());
        // getString is called with the amount as a format argument, so the format_currency
        // resource must take one argument of a matching type.
        viewHolder.mTxtAmount.setText(mContext.getString(R.string.format_currency, purchaseElement.getAmount()));

        String iconUriString = getBudgetElementIconUriStingById(purchaseElement.getBudgetElementId());
        // Both branches call Glide, so a recycled row's icon is always replaced: with the
        // element's URI if it has one, otherwise with ic_undefined.
        if (iconUriString != null) {
            Glide.with(mContext)
                    .load(iconUriString)
                    .into(viewHolder.mIvIcon);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.ic_undefined)
                    .into(viewHolder.mIvIcon);
        }

        // Set on each bind so a recycled row reports the element it currently shows; the listener
        // goes on the inner layout because the row itself is disabled.
        viewHolder.mLlPurchaseElementItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mPurchaseElementSelectionListener.onPurchaseElementSelected(purchaseElement);
                // Returning false leaves the long press unconsumed, so other long-click handling
                // still gets the event.
                return false;
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return mPurchaseElements.size();
    }

    @Override
    public PurchaseElement getItem(int position) {
        return mPurchaseElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns the URI of the first budget element whose id matches, or null; for example, id 5
     * against elements with ids 3 and 5 gives the second one's URI.
     */
    private String getBudgetElementIconUriStingById(int budgetElementId) {
        String uriString = null;

        if (null != mBudgetElements) {
            for (BudgetElement budgetElement : mBudgetElements) {
                if (budgetElement.getId() == budgetElementId) {
                    uriString = budgetElement.getUriString();
                    break;
                }
            }
        }

        return uriString;
    }

    public static class PurchaseElementViewHolder {
        public LinearLayout mLlPurchaseElementItem;
        public ImageView mIvIcon;
        public TextView mTxtName;
        public TextView mTxtAmount;
    }
}
