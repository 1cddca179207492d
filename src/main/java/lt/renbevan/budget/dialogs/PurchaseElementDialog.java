/*
 * A full-screen dialog for editing one purchase element: an amount typed into a text field and a
 * budget element picked from a spinner. The spinner writes each choice straight into the
 * PurchaseElement it was given. The amount is written only on confirm, and the listener then
 * receives that same object. The calc button opens a CalculatorDialog with this dialog as its
 * listener, and a usable result replaces the amount text through onCalculationComplete.
 */
package lt.renbevan.budget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.BudgetElementSpinnerAdapter;
import lt.renbevan.budget.intefaces.CalculatorListener;
import lt.renbevan.budget.intefaces.PurchaseElementDataChangedListener;
import lt.renbevan.budget.models.BudgetElement;
import lt.renbevan.budget.models.PurchaseElement;
import lt.renbevan.budget.utils.Utils;

public class PurchaseElementDialog extends Dialog implements CalculatorListener {
    private PurchaseElement mPurchaseElement;
    /**
     * Used only to prefill the amount field when the element has no positive amount of its own.
     */
    private double mUndistributedAmount;
    private List<BudgetElement> mBudgetElements;
    private TextInputEditText mEtPurchaseAmount;
    private PurchaseElementDataChangedListener mPurchaseElementDataChangedListener;

    public PurchaseElementDialog(Context context, double undistributedAmount, PurchaseElement purchaseElement, @NonNull List<BudgetElement> budgetElements,
                                 PurchaseElementDataChangedListener purchaseElementDataChangedListener) {
        super(context);
        this.mUndistributedAmount = undistributedAmount;
        this.mBudgetElements = budgetElements;
        this.mPurchaseElement = purchaseElement;
        this.mPurchaseElementDataChangedListener = purchaseElementDataChangedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_purchase_element);

        final Spinner spBudgetElements = findViewById(R.id.spinner_budget_elements);
        mEtPurchaseAmount = findViewById(R.id.et_purchase_amount);
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnConfirm = findViewById(R.id.btn_confirm);

        // Prefill priority: the element's own amount, then the undistributed remainder formatted
        // by Utils.roundCurrencyForText, else empty; e.g. amount 0 and remainder 12.5 shows the
        // formatted 12.5.
        if (mPurchaseElement.getAmount() > 0) {
            mEtPurchaseAmount.setText(String.valueOf(mPurchaseElement.getAmount()));
        } else if (mUndistributedAmount > 0) {
            mEtPurchaseAmount.setText(Utils.roundCurrencyForText(mUndistributedAmount));
        }

        // Puts the cursor after any prefilled text so typing appends rather than inserts at the
        // start.
        mEtPurchaseAmount.setSelection(mEtPurchaseAmount.getText().toString().length());
        mEtPurchaseAmount.requestFocus();

        final BudgetElementSpinnerAdapter budgetElementSpinnerAdapter = new BudgetElementSpinnerAdapter(getContext(), mBudgetElements);
        spBudgetElements.setAdapter(budgetElementSpinnerAdapter);
        // Falls back to position 0 when the element's budget id matches nothing in the list.
        spBudgetElements.setSelection(getSelectedBudgetElementIndexById(mPurchaseElement.getBudgetElementId()));

        spBudgetElements.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Applied immediately to the shared PurchaseElement, so a changed budget element
                // stays on the object even if Cancel is pressed afterwards.
                mPurchaseElement.setBudgetElementId(budgetElementSpinnerAdapter.getItem(position).getId());
                mPurchaseElement.setBudgetElementName(budgetElementSpinnerAdapter.getItem(position).getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects only empty text or text starting with a dot (e.g. ".5"); any further
                // parsing is left to setAmount(String).
                if (mEtPurchaseAmount.getText().toString().startsWith(".") || mEtPurchaseAmount.getText().toString().isEmpty()) {
                    mEtPurchaseAmount.setError(getContext().getString(R.string.msg_invalid_amount));
                } else {
                    mPurchaseElement.setAmount(mEtPurchaseAmount.getText().toString());
                    // The listener gets the same instance that was passed in, now carrying the new
                    // amount and selected budget element.
                    mPurchaseElementDataChangedListener.onPurchaseElementDataChanged(mPurchaseElement);
                    dismiss();
                }
            }
        });

        findViewById(R.id.btn_calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculatorDialog c = new CalculatorDialog(getContext(), PurchaseElementDialog.this);
                c.show();
            }
        });
    }

    /**
     * Linear search by id returning the matching position; yields 0 on no match or an empty list.
     */
    private int getSelectedBudgetElementIndexById(int id) {
        int index = 0;
        for (BudgetElement element : mBudgetElements) {
            if (element.getId() == id) {
                index = mBudgetElements.indexOf(element);
                break;
            }
        }
        return index;
    }

    @Override
    public void onCalculationComplete(Double result) {
        // Only finite, strictly positive results replace the text; e.g. NaN from 0/0 or a negative
        // result leaves the field unchanged.
        if (!result.isNaN() && !result.isInfinite() && result > 0) {
            mEtPurchaseAmount.setText(String.valueOf(result));
        }
    }
}
