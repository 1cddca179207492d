/*
 * Binds purchase documents to RecyclerView rows that show the date, a sync-status icon tint, the
 * seller name and the receipt amount. Tapping a row passes that document to the
 * PurchaseDocItemClickListener given at construction. Row views are looked up once in the view
 * holder and filled again on every bind.
 */
package lt.renbevan.budget.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.intefaces.PurchaseDocItemClickListener;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.types.DateType;
import lt.renbevan.budget.utils.Utils;

public class PurchaseDocListAdapter extends RecyclerView.Adapter<PurchaseDocListAdapter.BudgetCardViewHolder> {
    private Context mContext;
    private List<PurchaseDoc> mPurchaseDocs;
    private PurchaseDocItemClickListener mPurchaseDocItemClickListener;

    public PurchaseDocListAdapter(Context context,
                                  List<PurchaseDoc> purchaseDocs,
                                  PurchaseDocItemClickListener purchaseDocItemClickListener) {
        this.mContext = context;
        this.mPurchaseDocs = purchaseDocs;
        this.mPurchaseDocItemClickListener = purchaseDocItemClickListener;
    }

    @Override
    public BudgetCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_doc_item, parent, false);
        return new BudgetCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BudgetCardViewHolder holder, int position) {
        final PurchaseDoc purchaseDoc = mPurchaseDocs.get(position);

        // Dates are formatted with Utils as year, month and day.
        holder.txtDate.setText(Utils.formatDisplayDate(purchaseDoc.getDate(), DateType.YearMonthDay));
        // A snapshot id of 0 tints the status icon red and any other value tints it green.
        holder.ivSyncStatus.setColorFilter(purchaseDoc.getSnapshotId() == 0 ? ContextCompat.getColor(mContext, R.color.graph_color_red) : ContextCompat.getColor(mContext, R.color.graph_color_green));
        holder.txtName.setText(purchaseDoc.getSellerName());
        // The amount goes through the format_currency string resource, so the currency layout is
        // set by resources, not by code.
        holder.txtAmount.setText(String.format(mContext.getString(R.string.format_currency), purchaseDoc.getReceiptAmount()));

        // The listener is replaced on each bind so a recycled row reports the document it now
        // shows.
        holder.llPurchaseDocItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPurchaseDocItemClickListener.onPurchaseDocClick(purchaseDoc);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPurchaseDocs.size();
    }

    /**
     * Holds the five child views of purchase_doc_item; it is created only in onCreateViewHolder.
     */
    class BudgetCardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llPurchaseDocItem;
        TextView txtDate;
        ImageView ivSyncStatus;
        TextView txtName;
        TextView txtAmount;

        private BudgetCardViewHolder(View itemView) {
            super(itemView);
            llPurchaseDocItem = itemView.findViewById(R.id.ll_purchase_doc_item);
            txtDate = itemView.findViewById(R.id.txt_date);
            ivSyncStatus = itemView.findViewById(R.id.iv_sync_status);
            txtName = itemView.findViewById(R.id.txt_name);
            txtAmount = itemView.findViewById(R.id.txt_amount);
        }
    }
}
