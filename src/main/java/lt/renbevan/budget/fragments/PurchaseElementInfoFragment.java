/*
 * Shows how a purchase document's receipt amount is split across budget elements, and lets the
 * user edit that split. The fragment reads the document and dialog type from its arguments and
 * loads all budget elements once. It lists the document's purchase elements through an adapter
 * that reports taps back here. Adding, editing and removing elements change the document's
 * purchase element list, then recompute the distributed total, the progress bar and which budget
 * elements may still be picked. isPurchaseElementInfoValid lets the caller require that the split
 * matches the receipt exactly.
 */
package lt.renbevan.budget.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.PurchaseElementListAdapter;
import lt.renbevan.budget.dialogs.PurchaseElementDialog;
import lt.renbevan.budget.dialogs.RegisterPurchaseDialog.DialogType;
import lt.renbevan.budget.intefaces.PurchaseElementDataChangedListener;
import lt.renbevan.budget.intefaces.PurchaseElementSelectionListener;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.NotificationUtils;
import lt.renbevan.budget.utils.ProgressUtils;
import lt.renbevan.budget.utils.Utils;

public class PurchaseElementInfoFragment extends Fragment
        implements PurchaseElementSelectionListener, PurchaseElementDataChangedListener {

    private PurchaseDoc mPurchaseDoc;
    /**
     * Loaded once in onCreate. The displayable flag on each element marks whether the picker may
     * offer it, and is rewritten by checkAddedBudgetElements and setBudgetElementDisplayable.
     */
    private List<BudgetElement> mBudgetElements;
    private PurchaseElementListAdapter mPurchaseElementListAdapter;

    /**
     * VIEW hides the add button and ignores taps on list items; any other value allows editing.
     */
    private DialogType mDialogType;

    private TextView mTxtProgressValues;
    private ProgressBar mCustomProgressBar;
    private ImageView mIvError;

    /**
     * Receipt amount minus the distributed sum, floored at zero, refreshed by
     * setDistributionProgress and passed to the dialog as the amount still to assign.
     */
    private double mUndistributedAmount;


    public PurchaseElementInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a bundle so the framework can rebuild the fragment with them through the
     * empty constructor.
     */
    public static PurchaseElementInfoFragment newInstance(PurchaseDoc purchaseDoc, DialogType dialogType) {
        PurchaseElementInfoFragment purchaseElementInfoFragment = new PurchaseElementInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("purchase_doc", purchaseDoc);
        args.putSerializable("dialog_type", dialogType);
        purchaseElementInfoFragment.setArguments(args);
        return purchaseElementInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPurchaseDoc = getArguments().getParcelable("purchase_doc");
            mDialogType = (DialogType) getArguments().getSerializable("dialog_type");
        }

        // Load budget elements
        BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(getActivity());
        mBudgetElements = budgetDBAdapter.getBudgetElements();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_element_info, container, false);

        // Initiate UI controls
        mTxtProgressValues = rootView.findViewById(R.id.txt_progress_values);
        mCustomProgressBar = rootView.findViewById(R.id.pb_custom);
        mIvError = rootView.findViewById(R.id.iv_error);
        ListView lvPurchaseElements = rootView.findViewById(R.id.lv_purchase_elements);
        FloatingActionButton fabAddPurchaseElement = rootView.findViewById(R.id.fab_add_purchase_element);
        if (mDialogType == DialogType.VIEW) {
            // Hide FAB to add new purchase element
            fabAddPurchaseElement.setVisibility(View.GONE);
        } else {
            // Add onClick listener to add new purchase element
            fabAddPurchaseElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new element carries only the document id; it joins the document's list
                    // when onPurchaseElementDataChanged receives it.
                    showPurchaseElementDialog(new PurchaseElement(mPurchaseDoc.getId()));
                }
            });
        }

        // Set empty view
        lvPurchaseElements.setEmptyView(rootView.findViewById(R.id.txt_empty_list_message));

        // Populate list of purchase elements
        mPurchaseElementListAdapter = new PurchaseElementListAdapter(getActivity(),
                mPurchaseDoc.getPurchaseElements(), mBudgetElements, this);
        // The progress step that follows writes to the views found above, so it must stay after
        // them; the flag pass then hides budget elements the document already uses.
        lvPurchaseElements.setAdapter(mPurchaseElementListAdapter);

        // Configure progress bar
        setDistributionProgress();

        // Mark used budget elements
        checkAddedBudgetElements();

        return rootView;
    }

    /**
     * Recomputes the distributed sum, the text, mUndistributedAmount and the bar's colour and
     * level, and clears any error icon left by a failed validation.
     */
    public void setDistributionProgress() {
        // Set progress text
        double spentAmount = calculateSpentAmount();
        double receiptAmount = mPurchaseDoc.getReceiptAmount();
        mTxtProgressValues.setText(getString(R.string.format_undistributed, spentAmount, receiptAmount));
        // Example: a receipt of 20 with 25 spent gives -5, stored as 0, so the dialog is offered
        // nothing further to assign.
        mUndistributedAmount = receiptAmount - spentAmount;
        if (mUndistributedAmount < 0) {
            mUndistributedAmount = 0;
        }

        // Set progress bar. If spent amount is greater than receipt amount, set red color
        Double percentage = (spentAmount * 100) / receiptAmount;
        // Worked cases: 10 spent of 40 gives 25, green; 25 of 20 gives 125, red; receipt 0 with 0
        // spent gives NaN, red, and intValue turns it into 0; receipt 0 with 5 spent gives
        // Infinity, red, and the level is set to 100.
        if (percentage.isNaN() || percentage.isInfinite() || percentage > 100) {
            ProgressUtils.setProgressbarColor(getActivity(), mCustomProgressBar, R.color.graph_color_red);
        } else {
            ProgressUtils.setProgressbarColor(getActivity(), mCustomProgressBar, R.color.graph_color_green);
        }
        mCustomProgressBar.setProgress(percentage.isInfinite() ? 100 : percentage.intValue());
        mIvError.setVisibility(View.INVISIBLE);
    }

    /**
     * Sums every purchase element amount and rounds through Utils.roundCurrency, so the text, the
     * progress and the validation all use the rounded total; an empty list gives 0.
     */
    private double calculateSpentAmount() {
        double spentAmount = 0;
        for (PurchaseElement purchaseElement : mPurchaseDoc.getPurchaseElements()) {
            spentAmount += purchaseElement.getAmount();
        }

        return Utils.roundCurrency(spentAmount);
    }

    private void checkAddedBudgetElements() {
        for (BudgetElement budgetElement : mBudgetElements) {
            // A budget element used by any purchase element of the document is hidden, so a new
            // element cannot pick a budget element the document already uses.
            budgetElement.setDisplayable(!isBudgetElementAdded(budgetElement.getId()));
        }
    }

    private boolean isBudgetElementAdded(int budgetElementId) {
        for (PurchaseElement purchaseElement : mPurchaseDoc.getPurchaseElements()) {
            if (purchaseElement.getBudgetElementId() == budgetElementId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a fresh list on each call from the flags as they stand, so the result depends on the
     * last flag pass.
     */
    private List<BudgetElement> getDisplayableBudgetElements() {
        List<BudgetElement> displayableBudgetElements = new ArrayList<>();
        for (BudgetElement budgetElement : mBudgetElements) {
            if (budgetElement.isDisplayable()) {
                displayableBudgetElements.add(budgetElement);
            }
        }

        return displayableBudgetElements;
    }

    private void setBudgetElementDisplayable(int budgetElementId) {
        for (BudgetElement budgetElement : mBudgetElements) {
            if (budgetElement.getId() == budgetElementId) {
                budgetElement.setDisplayable(true);
            }
        }
    }

    @Override
    public void onPurchaseElementDataChanged(PurchaseElement purchaseElement) {
        // The contains check keeps an edited element, already in the list, from being added again;
        // a new one is appended before totals, flags and the list view are refreshed.
        if (!mPurchaseDoc.getPurchaseElements().contains(purchaseElement)) {
            mPurchaseDoc.getPurchaseElements().add(purchaseElement);
        }
        setDistributionProgress();
        checkAddedBudgetElements();
        mPurchaseElementListAdapter.notifyDataSetChanged();
    }

    private void showPurchaseElementDialog(PurchaseElement purchaseElement) {
        // Two errors come first: no budget elements at all, or every one already used by the
        // document. Only otherwise is the dialog opened.
        if (mBudgetElements == null || mBudgetElements.size() == 0) {
            NotificationUtils.showError(getActivity(), getString(R.string.msg_no_budget_elements));
        } else if (getDisplayableBudgetElements().size() == 0) {
            NotificationUtils.showError(getActivity(), getString(R.string.msg_all_elements_used));
        } else {
            // The dialog gets the undistributed amount, the pickable budget elements and this
            // fragment as its data-changed listener.
            PurchaseElementDialog purchaseElementDialog = new PurchaseElementDialog(getActivity(),
                    mUndistributedAmount, purchaseElement, getDisplayableBudgetElements(), this);
            purchaseElementDialog.setOwnerActivity(getActivity());
            // A dialog closed without saving hides again an element that the document still uses.
            purchaseElementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkAddedBudgetElements();
                }
            });
            purchaseElementDialog.show();
        }
    }

    @Override
    public void onPurchaseElementSelected(final PurchaseElement purchaseElement) {
        // In VIEW mode a tap does nothing. Otherwise menu item 0 edits and item 1 removes,
        // following the order of the purchase_element_menu array.
        if (mDialogType != DialogType.VIEW) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(getResources().getStringArray(R.array.purchase_element_menu),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Made pickable first so the edit dialog can offer the
                                    // element's current budget element.
                                    setBudgetElementDisplayable(purchaseElement.getBudgetElementId());
                                    showPurchaseElementDialog(purchaseElement);
                                    break;
                                case 1:
                                    removePurchaseElement(purchaseElement);
                                    break;
                            }
                        }
                    });
            builder.show();
        }
    }

    public void removePurchaseElement(PurchaseElement purchaseElement) {
        // Freed before the element leaves the list so its budget element can be chosen again; the
        // list is then redrawn and the totals recomputed.
        setBudgetElementDisplayable(purchaseElement.getBudgetElementId());
        mPurchaseDoc.getPurchaseElements().remove(purchaseElement);
        mPurchaseElementListAdapter.notifyDataSetChanged();
        setDistributionProgress();
    }

    /**
     * Valid only when the receipt amount equals the rounded element sum exactly. Otherwise the
     * error icon shows until setDistributionProgress runs again. Example: receipt 30 with elements
     * 10 and 15 sums to 25, so false.
     */
    public boolean isPurchaseElementInfoValid() {
        boolean isValid = false;
        if (mPurchaseDoc.getReceiptAmount() != calculateSpentAmount()) {
            mIvError.setVisibility(View.VISIBLE);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
