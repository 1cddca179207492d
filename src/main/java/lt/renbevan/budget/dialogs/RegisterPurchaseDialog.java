/*
 * A full-screen dialog fragment that creates, edits or shows a purchase document across three
 * ViewPager tabs: document info, purchase elements and receipt photo. onCreate reads the arguments
 * and picks a mode. A missing document means NEW, with a fresh id, the current date, the budget
 * object's id and an empty element list. An existing document is EDIT when its snapshot id is 0
 * and VIEW otherwise. The toolbar action checks the tabs in order and jumps to the first invalid
 * one; otherwise it inserts or updates the document through BudgetDBAdapter, notifies the host
 * activity and closes. Outside VIEW, back and navigation presses ask for confirmation first.
 */
package lt.renbevan.budget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.PurchaseDialogTabAdapter;
import lt.renbevan.budget.fragments.PurchaseDocInfoFragment;
import lt.renbevan.budget.fragments.PurchaseElementInfoFragment;
import lt.renbevan.budget.fragments.ReceiptPhotoFragment;
import lt.renbevan.budget.intefaces.DataChangedListener;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.models.PurchaseElement;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.Utils;

public class RegisterPurchaseDialog extends DialogFragment {
    private PurchaseDoc mPurchaseDoc;
    private BudgetObject mBudgetObject;
    /**
     * The host activity, cast in onAttach; a host that does not implement DataChangedListener
     * fails with ClassCastException.
     */
    private DataChangedListener mDataChangedListener;
    /**
     * Assigned only in onCreate when arguments exist; if it stays null, every check against VIEW
     * takes the editable path.
     */
    private DialogType mDialogType;

    PurchaseDialogTabAdapter mPurchaseDialogTabAdapter;

    /**
     * budgetObject must be non-null whenever purchaseDoc is null, because onCreate reads its id to
     * build the new document.
     */
    public static RegisterPurchaseDialog newInstance(@Nullable PurchaseDoc purchaseDoc, @NonNull BudgetObject budgetObject) {
        RegisterPurchaseDialog f = new RegisterPurchaseDialog();
        Bundle args = new Bundle();
        args.putParcelable("purchase_doc", purchaseDoc);
        args.putParcelable("budget_object", budgetObject);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // VIEW has nothing to lose, so back closes at once; NEW and EDIT go through
                // confirmCloseDialog.
                if (mDialogType == DialogType.VIEW) {
                    RegisterPurchaseDialog.this.dismiss();
                } else {
                    confirmCloseDialog();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);

        if (getArguments() != null) {
            mPurchaseDoc = getArguments().getParcelable("purchase_doc");
            mBudgetObject = getArguments().getParcelable("budget_object");

            if (mPurchaseDoc == null) { //init new transaction
                // Utils.getPurchaseDocId supplies the id for a brand-new document; the empty list
                // lets the element tab add entries without null checks.
                mPurchaseDoc = new PurchaseDoc(Utils.getPurchaseDocId(getActivity()));
                mPurchaseDoc.setPurchaseElements(new ArrayList<PurchaseElement>());
                mPurchaseDoc.setBudgetObjectId(mBudgetObject.getId());
                mPurchaseDoc.setDate(Utils.getCurrentDateString());

                mDialogType = DialogType.NEW;
            } else { // edit or view transaction
                // A snapshot id of 0 means the document stays editable; any other value opens it
                // read-only.
                if (mPurchaseDoc.getSnapshotId() == 0) {
                    mDialogType = DialogType.EDIT;
                } else {
                    mDialogType = DialogType.VIEW;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDataChangedListener = (DataChangedListener) context;
    }

    /**
     * Deprecated overload kept alongside onAttach(Context); both store the same host cast.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDataChangedListener = (DataChangedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_purchase_dialog, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_transaction);

        MenuItem dialogAction = toolbar.getMenu().findItem(R.id.dialog_action);

        // VIEW labels the toolbar action as back and closes on navigation without asking.
        if (mDialogType == DialogType.VIEW) {
            dialogAction.setTitle(getString(R.string.menu_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            dialogAction.setTitle(getString(R.string.menu_save));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmCloseDialog();
                }
            });
        }

        mPurchaseDialogTabAdapter = new PurchaseDialogTabAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.register_purchase_dialog_tab_titles), mPurchaseDoc, mDialogType);

        final ViewPager viewPager = rootView.findViewById(R.id.fragment_container);
        // Keeps the other tabs' fragments alive while paging, so the references fetched below stay
        // valid and typed input survives tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mPurchaseDialogTabAdapter);

        mPurchaseDialogTabAdapter.instantiateItem(viewPager, 1);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // instantiateItem returns the adapter's fragment for each position; the casts rely on the
        // adapter ordering tabs as info, elements, photo.
        final PurchaseDocInfoFragment purchaseDocInfoFragment = (PurchaseDocInfoFragment) mPurchaseDialogTabAdapter.instantiateItem(viewPager, 0);
        final PurchaseElementInfoFragment purchaseElementInfoFragment = (PurchaseElementInfoFragment) mPurchaseDialogTabAdapter.instantiateItem(viewPager, 1);
        final ReceiptPhotoFragment receiptPhotoFragment = (ReceiptPhotoFragment) mPurchaseDialogTabAdapter.instantiateItem(viewPager, 2);

        // Changing the receipt total on tab 0 recalculates the distribution progress shown on tab
        // 1.
        purchaseDocInfoFragment.setReceiptAmountChangedListener(new PurchaseDocInfoFragment.ReceiptAmountChangedListener() {
            @Override
            public void onReceiptAmountChanged() {
                purchaseElementInfoFragment.setDistributionProgress();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the keyboard opened by the document info page as soon as scrolling away
                // from position 0 begins.
                if (position == 0) {
                    purchaseDocInfoFragment.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Validation stops at the first failure and shows that tab without saving; e.g.
                // valid info but invalid elements moves to tab 1.
                if (mDialogType != DialogType.VIEW) {
                    if (!purchaseDocInfoFragment.isTransactionInfoValid()) {
                        viewPager.setCurrentItem(0);
                    } else if (!purchaseElementInfoFragment.isPurchaseElementInfoValid()) {
                        viewPager.setCurrentItem(1);
                    } else if (Utils.isReceiptPhotoRequired(getActivity()) && !receiptPhotoFragment.isReceiptPhotoInfoValid()) {
                        viewPager.setCurrentItem(2);
                    } else {
                        BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(getActivity());

                        // The mode decides insert versus update; VIEW never reaches this branch.
                        if (mDialogType == DialogType.EDIT) {
                            budgetDBAdapter.updatePurchaseDoc(mPurchaseDoc);
                        } else if (mDialogType == DialogType.NEW) {
                            budgetDBAdapter.insertPurchaseDoc(mPurchaseDoc);
                        }

                        mDataChangedListener.onDataChanged();
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                // Returning false reports the click as unhandled to the toolbar; the work above
                // has already run.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Confirmation dialog for closing main dialog
     */
    public void confirmCloseDialog() {
        // Asks before discarding; Yes closes both dialogs without saving but still notifies the
        // listener, and No closes only the confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getActivity().getResources().getString(R.string.msg_close_dialog_body))
                .setTitle(R.string.dialog_title_confirm_close);

        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mDataChangedListener.onDataChanged();
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the confirmation closes only the confirmation, leaving the main dialog
                // open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * NEW and EDIT allow saving; VIEW is read-only and saves nothing.
     */
    public enum DialogType {
        NEW,
        EDIT,
        VIEW
    }
}
