/*
 * Lists the purchase documents of one budget object for a given date, under a header showing
 * budget, spending, remainder and savings. onCreateView inflates the layout and calls
 * createPurchaseDocList, which the host can also call later with another budget object. That
 * method loads documents from the database, fills the RecyclerView or shows the empty message, and
 * then builds the header from the same list. Tapping a row goes through onPurchaseDocClick to
 * MainActivity, which opens the purchase dialog.
 */
package lt.renbevan.budget.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.activities.MainActivity;
import lt.renbevan.budget.adapters.PurchaseDocListAdapter;
import lt.renbevan.budget.intefaces.PurchaseDocItemClickListener;
import lt.renbevan.budget.models.BudgetAmount;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.ProgressUtils;
import lt.renbevan.budget.utils.Utils;

public class PurchaseDocListFragment extends Fragment implements PurchaseDocItemClickListener {

    /**
     * The date string passed to every database query here and to Utils.getPeriodDate; it is set
     * once from the arguments.
     */
    private String mPurchaseDate;
    private BudgetObject mBudgetObject;
    private View mRootView;

    public static PurchaseDocListFragment newInstance(String purchaseDate, BudgetObject budgetObject) {
        PurchaseDocListFragment fragment = new PurchaseDocListFragment();
        Bundle args = new Bundle();
        args.putString("purchase_date", purchaseDate);
        args.putParcelable("budget_object", budgetObject);
        fragment.setArguments(args);
        return fragment;
    }

    public PurchaseDocListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPurchaseDate = getArguments().getString("purchase_date");
            mBudgetObject = getArguments().getParcelable("budget_object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_purchase_doc_list, container, false);
        // Uses the budget object from the arguments; when it is null, only the message is shown.
        createPurchaseDocList(mBudgetObject);
        return mRootView;
    }

    /**
     * Can be called again after the view exists, to show another budget object. mRootView must
     * already be inflated. A null budget object shows only the message, clears the list and leaves
     * the header unchanged.
     */
    public void createPurchaseDocList(BudgetObject budgetObject) {

        mBudgetObject = budgetObject;

        if (mBudgetObject == null) {
            mRootView.findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
            ((RecyclerView) mRootView.findViewById(R.id.rv_current_month_purchases)).setAdapter(null);
        } else {

            BudgetDBAdapter dbAdapter = new BudgetDBAdapter(getActivity());
            List<PurchaseDoc> purchaseDocs = dbAdapter
                    .getPurchaseDocsForDate(mPurchaseDate, mBudgetObject);

            RecyclerView rvPurchaseList = mRootView.findViewById(R.id.rv_current_month_purchases);

            if (purchaseDocs != null && !purchaseDocs.isEmpty()) {
                mRootView.findViewById(R.id.txt_message).setVisibility(View.GONE);

                PurchaseDocListAdapter purchaseDocListAdapter = new PurchaseDocListAdapter(getActivity(), purchaseDocs, this);
                rvPurchaseList.setAdapter(purchaseDocListAdapter);

                // The layout manager is set only when there are rows to show; the empty branch
                // just removes the adapter.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                rvPurchaseList.setLayoutManager(linearLayoutManager);
            } else {
                mRootView.findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
                rvPurchaseList.setAdapter(null);
            }

            // The header is rebuilt on each call, so it follows whichever budget object is shown.
            createPurchaseListHeader(purchaseDocs);
        }
    }

    private void createPurchaseListHeader(List<PurchaseDoc> purchaseDocs) {
        // The available amount is the sum of all budget amounts for the date; for example, entries
        // of 150 and 50 give 200.
        double availableAmount = 0;
        BudgetDBAdapter dbAdapter = new BudgetDBAdapter(getActivity());
        List<BudgetAmount> budgetAmounts = dbAdapter.getBudgetAmounts(mPurchaseDate, mBudgetObject);
        for (BudgetAmount budgetAmount : budgetAmounts) {
            availableAmount += budgetAmount.getAmount();
        }

        double spentAmount = 0;
        // Spending adds up every element of every listed document.
        for (PurchaseDoc purchase : purchaseDocs) {

            for (PurchaseElement element : purchase.getPurchaseElements()) {
                spentAmount += element.getAmount();
            }
        }

        double savedAmount = 0;
        // Savings are worked out only when getPeriodDate returns a non-empty string; otherwise 0
        // is shown.
        String periodDate = Utils.getPeriodDate(mPurchaseDate);
        if (!periodDate.isEmpty()) {
            double budgetForPeriod = dbAdapter.getBudgetForPeriod(periodDate, mPurchaseDate, mBudgetObject);
            double spendingForPeriod = dbAdapter.getSpendingForPeriod(periodDate, mPurchaseDate, mBudgetObject);
            savedAmount = budgetForPeriod - spendingForPeriod;
        }

        TextView txtProgressValues = mRootView.findViewById(R.id.txt_progress_values);
        TextView txtSavedAmount = mRootView.findViewById(R.id.txt_saved_amount);
        ProgressBar pbBudget = mRootView.findViewById(R.id.pb_budget);

        // Boxed as Double so that isNaN and isInfinite can be called; for example, 250 spent of
        // 200 gives 125.
        Double progressSpent = 100 * spentAmount / availableAmount;

        // Red marks overspending and also the cases with no budget: 0/0 gives NaN and 10/0 gives
        // infinity.
        if (progressSpent.isNaN() || progressSpent.isInfinite() || progressSpent > 100) {
            ProgressUtils.setProgressbarColor(getActivity(), pbBudget, R.color.graph_color_red);
        } else {
            ProgressUtils.setProgressbarColor(getActivity(), pbBudget, R.color.graph_color_green);
        }

        // Infinity is drawn as 100, while NaN becomes 0 through intValue, so a zero budget with no
        // spending shows an empty red bar.
        pbBudget.setProgress(progressSpent.isInfinite() ? 100 : progressSpent.intValue());

        // The remainder is available minus spent and goes negative when overspent; for example,
        // 200 and 250 give -50.
        txtProgressValues.setText(getString(R.string.format_progress, availableAmount, spentAmount, availableAmount - spentAmount));
        txtSavedAmount.setText(getString(R.string.format_saved, savedAmount));
    }

    @Override
    public void onPurchaseDocClick(PurchaseDoc purchaseDoc) {
        // The host must be MainActivity. getActivity() returns null once the fragment is detached,
        // and the click is then ignored.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showRegisterPurchaseDialog(purchaseDoc);
        }
    }
}
