/*
 * Builds the three tab pages of the register-purchase dialog: document info, purchase elements and
 * receipt photo. All three get the same PurchaseDoc (the photo tab gets only its id) and the same
 * DialogType. Each newly created page is kept in a field so the dialog can read its state back
 * through the getters. The tab count and titles come from the titles array passed in, so that
 * array's order has to match the page order in getItem.
 */
package lt.renbevan.budget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lt.renbevan.budget.dialogs.RegisterPurchaseDialog;
import lt.renbevan.budget.fragments.PurchaseDocInfoFragment;
import lt.renbevan.budget.fragments.PurchaseElementInfoFragment;
import lt.renbevan.budget.fragments.ReceiptPhotoFragment;
import lt.renbevan.budget.models.PurchaseDoc;

public class PurchaseDialogTabAdapter extends FragmentStatePagerAdapter {
    private PurchaseDoc mPurchaseDoc;
    /**
     * Its length sets the number of pages and each entry titles the page at the same index.
     */
    private String[] mTabTitles;
    private RegisterPurchaseDialog.DialogType mDialogType;
    private PurchaseDocInfoFragment mPurchaseDocInfoFragment;
    private PurchaseElementInfoFragment mPurchaseElementInfoFragment;
    private ReceiptPhotoFragment mReceiptPhotoFragment;

    public PurchaseDialogTabAdapter(FragmentManager fm,
                                    String[] tabTitles,
                                    PurchaseDoc purchaseDoc,
                                    RegisterPurchaseDialog.DialogType dialogType) {
        super(fm);
        this.mPurchaseDoc = purchaseDoc;
        this.mTabTitles = tabTitles;
        this.mDialogType = dialogType;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is document info, position 1 is the purchase element list and position 2 is
        // the receipt photo tab; any other position returns null.
        if (position == 0) {
            mPurchaseDocInfoFragment = PurchaseDocInfoFragment.newInstance(mPurchaseDoc, mDialogType);
            return mPurchaseDocInfoFragment;
        } else if (position == 1) {
            mPurchaseElementInfoFragment = PurchaseElementInfoFragment.newInstance(mPurchaseDoc, mDialogType);
            return mPurchaseElementInfoFragment;
        } else if (position == 2) {
            // The photo tab is given only the document id, not the whole PurchaseDoc.
            mReceiptPhotoFragment = ReceiptPhotoFragment.newInstance(mPurchaseDoc.getId(), mDialogType);
            return mReceiptPhotoFragment;
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

    /**
     * Returns the most recently created info fragment, or null if getItem has not yet built page
     * 0.
     */
    public PurchaseDocInfoFragment getPurchaseDocInfoFragment() {
        return mPurchaseDocInfoFragment;
    }

    public PurchaseElementInfoFragment getPurchaseElementInfoFragment() {
        return mPurchaseElementInfoFragment;
    }

    public ReceiptPhotoFragment getReceiptPhotoFragment() {
        return mReceiptPhotoFragment;
    }
}
