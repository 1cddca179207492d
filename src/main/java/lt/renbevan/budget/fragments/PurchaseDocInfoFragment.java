/*
 * Edits or displays the header fields of one purchase document: seller name, receipt amount, date
 * and note. The document and the dialog mode arrive through arguments. Amount and date are written
 * into the document as soon as they change, while seller name and note reach it only when
 * isTransactionInfoValid passes. In VIEW mode seller suggestions are not loaded and the fields are
 * locked; otherwise seller names from the database feed the autocomplete. A registered
 * ReceiptAmountChangedListener is notified of every amount edit.
 */
package lt.renbevan.budget.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.dialogs.RegisterPurchaseDialog;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.types.DateType;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.Utils;

public class PurchaseDocInfoFragment extends Fragment {
    /**
     * Null when no arguments were given, which the checks below treat as an editable mode.
     */
    private RegisterPurchaseDialog.DialogType mDialogType;
    /**
     * Must be present in the arguments, because onCreateView reads it without a null check. Every
     * amount and date edit is written into this object.
     */
    private PurchaseDoc mPurchaseDoc;
    private AutoCompleteTextView mEtTransactionName;
    private EditText mEtReceiptAmount;
    private EditText mEtDate;
    private EditText mEtNote;
    private List<String> mSellerNames;
    private View mRootView;

    public static PurchaseDocInfoFragment newInstance(PurchaseDoc purchaseDoc, RegisterPurchaseDialog.DialogType dialogType) {
        PurchaseDocInfoFragment fragment = new PurchaseDocInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("purchase_doc", purchaseDoc);
        args.putSerializable("dialog_type", dialogType);
        fragment.setArguments(args);
        return fragment;
    }

    public PurchaseDocInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPurchaseDoc = getArguments().getParcelable("purchase_doc");
            mDialogType = (RegisterPurchaseDialog.DialogType) getArguments().getSerializable("dialog_type");
        }

        // Seller names are needed only for autocomplete, so the database is skipped in VIEW mode.
        // mSellerNames then stays null and no adapter is set.
        if (mDialogType != RegisterPurchaseDialog.DialogType.VIEW) {
            BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(getActivity());
            mSellerNames = budgetDBAdapter.getSellerNames();

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_purchase_doc_info, container, false);

        mEtTransactionName = mRootView.findViewById(R.id.et_transaction_name);
        mEtDate = mRootView.findViewById(R.id.et_date);
        mEtNote = mRootView.findViewById(R.id.et_note);
        mEtReceiptAmount = mRootView.findViewById(R.id.et_receipt_amount);


        if (mSellerNames != null) {
            ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mSellerNames);
            mEtTransactionName.setAdapter(autoCompleteAdapter);
        }

        mEtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        mEtReceiptAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty field, or one starting with a dot, is stored as "0"; for example, ".5"
                // is saved as 0 until a leading digit is typed. Any other text is passed on as
                // typed.
                if (mEtReceiptAmount.getText().toString().startsWith(".") || mEtReceiptAmount.getText().toString().isEmpty()) {
                    mPurchaseDoc.setReceiptAmount("0");
                } else {
                    mPurchaseDoc.setReceiptAmount(mEtReceiptAmount.getText().toString());
                }

                // Fires on every keystroke, and also when the amount is pre-filled below, because
                // the watcher is attached first.
                if (listener != null) {
                    listener.onReceiptAmountChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }


        });

        mEtTransactionName.setText(mPurchaseDoc.getSellerName());
        mEtNote.setText(mPurchaseDoc.getNote());
        // A zero amount leaves the field blank, so a new document must have an amount typed before
        // isTransactionInfoValid passes.
        if (mPurchaseDoc.getReceiptAmount() != 0) {
            mEtReceiptAmount.setText(String.valueOf(mPurchaseDoc.getReceiptAmount()));
        }

        setDisplayDate();

        // View mode runs after all listeners are attached, so it can remove the date field's click
        // listener.
        if (mDialogType == RegisterPurchaseDialog.DialogType.VIEW) {
            setViewMode();
        }

        return mRootView;
    }

    private void setDisplayDate() {
        mEtDate.setText(Utils.formatDisplayDate(mPurchaseDoc.getDate(), DateType.YearMonthDay));
    }

    private void showDatePickerDialog() {
        // The picker opens on the document's date, or on today when getDatePickerDate returns
        // null.
        final Calendar calendar = Calendar.getInstance();
        Date purchaseDocDate = Utils.getDatePickerDate(mPurchaseDoc.getDate());
        if (purchaseDocDate != null) {
            calendar.setTime(purchaseDocDate);
        }

        DatePickerDialog datePickerDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePickerDialog delivers the month zero-based, and it is passed on unchanged.
                mPurchaseDoc.setDate(Utils.getDatePickerDateString(year, month, dayOfMonth, DateType.YearMonthDay));
                setDisplayDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The selectable range covers the previous and the current calendar month; for example, on
        // March 15 the maximum is March 31 and the minimum is February 1. The extra second on each
        // side widens both bounds slightly.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(Calendar.DAY_OF_MONTH, newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        datePickerDialogDate.getDatePicker().setMaxDate(newCalendar.getTimeInMillis() + 1000);

        // Moving back a month from the last day clamps to the end of the shorter month, so March
        // 31 becomes February 28 or 29, and the next line then sets day 1.
        newCalendar.add(Calendar.MONTH, -1);
        newCalendar.set(Calendar.DAY_OF_MONTH, newCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

        datePickerDialogDate.getDatePicker().setMinDate(newCalendar.getTimeInMillis() - 1000);

        datePickerDialogDate.show();
    }

    public void setReceiptAmountChangedListener(ReceiptAmountChangedListener listener) {
        this.listener = listener;
    }

    ReceiptAmountChangedListener listener;

    public interface ReceiptAmountChangedListener {
        void onReceiptAmountChanged();
    }

    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        if (imm != null && mRootView.findFocus() != null) {
            imm.hideSoftInputFromWindow(mRootView.findFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field is flagged and focused
     * at a time. The amount rule matches the watcher's, so text like ".5" fails. On success only
     * seller name and note are copied, since amount and date are already in the document.
     */
    public boolean isTransactionInfoValid() {
        if (TextUtils.isEmpty(mEtTransactionName.getText().toString())) {
            setEditTextError(mEtTransactionName, getString(R.string.msg_required));
            return false;
        }

        if (mEtReceiptAmount.getText().toString().startsWith(".") || mEtReceiptAmount.getText().toString().isEmpty()) {
            setEditTextError(mEtReceiptAmount, getString(R.string.msg_required));
            return false;
        }

        mPurchaseDoc.setSellerName(mEtTransactionName.getText().toString());
        mPurchaseDoc.setNote(mEtNote.getText().toString());
        return true;
    }

    private void setEditTextError(EditText editText, String errorMessage) {
        editText.setError(errorMessage);
        editText.requestFocus();
    }

    /**
     * The fields keep their text but lose focus, cursor and their click listener, which also stops
     * the date picker from opening.
     */
    void setViewMode() {
        setNotEditable(mEtTransactionName);
        setNotEditable(mEtDate);
        setNotEditable(mEtReceiptAmount);
        setNotEditable(mEtNote);
    }

    private void setNotEditable(EditText editable) {
        editable.setFocusable(false);
        editable.setCursorVisible(false);
        editable.setClickable(false);
        editable.setOnClickListener(null);
    }
}
