/*
 * Feeds a two-page view pager of PurchaseDocListFragment pages, one per entry in the display-date
 * list, for a single budget object. Page titles are those dates formatted as year and month. Each
 * page fragment is also kept in a field, so the host can reach the last-month and this-month lists
 * through the getters after the pager has created them.
 */
package lt.renbevan.budget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import lt.renbevan.budget.fragments.PurchaseDocListFragment;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.types.DateType;
import lt.renbevan.budget.utils.Utils;

public class BudgetPeriodTabsAdapter extends FragmentPagerAdapter {
    /**
     * Index 0 is taken as last month and index 1 as this month; getCount returns this list's size.
     */
    private List<String> mDisplayDates;
    private PurchaseDocListFragment mLastMonthListFragment;
    private PurchaseDocListFragment mThisMonthListFragment;
    private BudgetObject mBudgetObject;

    public BudgetPeriodTabsAdapter(FragmentManager fm, List<String> displayDates, BudgetObject budgetObject) {
        super(fm);
        this.mDisplayDates = displayDates;
        this.mBudgetObject = budgetObject;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 build a page; each builds a fragment for the date at that index
        // and remembers it in a field.
        if (position == 0) {
            mLastMonthListFragment = PurchaseDocListFragment.newInstance(mDisplayDates.get(position), mBudgetObject);
            return mLastMonthListFragment;
        } else if (position == 1) {
            mThisMonthListFragment = PurchaseDocListFragment.newInstance(mDisplayDates.get(position), mBudgetObject);
            return mThisMonthListFragment;
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return mDisplayDates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utils.formatDisplayDate(mDisplayDates.get(position), DateType.YearMonth);
    }

    /**
     * Stays null until the pager has asked getItem for page 0, because the field is filled only
     * there.
     */
    public PurchaseDocListFragment getLastMonthListFragment() {
        return this.mLastMonthListFragment;
    }

    public PurchaseDocListFragment getThisMonthListFragment() {
        return this.mThisMonthListFragment;
    }
}
