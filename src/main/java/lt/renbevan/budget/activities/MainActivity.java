/*
 * The main screen after login. It first checks the core licence. When the licence is no longer
 * valid, it clears the stored licence account and data and hands over to the licence screen.
 * Otherwise it takes the budget object flagged as main from the database, shows its name as the
 * toolbar subtitle, and fills a two-tab pager with last month's and this month's purchase lists
 * for that object. The selected object in mBudgetObject is shared by the title, the purchase
 * dialog, the graph and the list refresh. The data-changed and object-selection callbacks both end
 * by rebuilding the visible lists.
 */
package lt.renbevan.budget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.BudgetPeriodTabsAdapter;
import lt.renbevan.budget.constants.FragmentConstants;
import lt.renbevan.budget.constants.SectionConstants;
import lt.renbevan.budget.dialogs.AboutDialog;
import lt.renbevan.budget.dialogs.BudgetGraphDialog;
import lt.renbevan.budget.dialogs.BudgetObjectPickerDialog;
import lt.renbevan.budget.dialogs.RegisterPurchaseDialog;
import lt.renbevan.budget.dialogs.SyncDialog;
import lt.renbevan.budget.fragments.PurchaseDocListFragment;
import lt.renbevan.budget.intefaces.BudgetObjectSelectionListener;
import lt.renbevan.budget.intefaces.DataChangedListener;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.Utils;

/**
 * Main screen: previous and current month purchase lists of the main budget object, with the
 * purchase, sync, graph and settings actions.
 */
public class MainActivity extends AppCompatActivity implements DataChangedListener, BudgetObjectSelectionListener {

    /**
     * Stays null when no stored object has isMain equal to 1. In that case the subtitle is cleared
     * and the floating button opens no dialog.
     */
    private BudgetObject mBudgetObject;
    /**
     * Kept so refreshPurchaseDocLists can reach the two list fragments the pager created.
     */
    private BudgetPeriodTabsAdapter mBudgetPeriodTabsAdapter;

    /**
     * The licence check runs before setContentView, so an expired licence never inflates the
     * layout or reads the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An expired core licence sends the user back to the licence request
        if (!Utils.checkLicenseValidity(SectionConstants.CORE, this)) {
            // The return is needed: without it, the rest of onCreate would still build the screen
            // after finish() was called.
            Utils.removeLicenseAccount(getApplicationContext());
            Utils.removeLicenseInformation(getApplicationContext());
            startActivity(new Intent(this, LicenseActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Every object is visited without breaking out of the loop, so if several are flagged
        // main, the last one in the returned order wins.
        for (BudgetObject budgetObject : new BudgetDBAdapter(this).getBudgetObjects()) {
            if (budgetObject.getIsMain() == 1) {
                mBudgetObject = budgetObject;
            }
        }
        showBudgetObjectTitle();

        // The adapter gets the display months and the current object. Page 0 is last month and
        // page 1 is this month, matching the two fragments refreshed below.
        mBudgetPeriodTabsAdapter = new BudgetPeriodTabsAdapter(getSupportFragmentManager(), Utils.getDisplayDates(), mBudgetObject);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(mBudgetPeriodTabsAdapter);
        // Opens on the current month tab rather than the previous one.
        viewPager.setCurrentItem(1);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null asks the dialog for a new purchase document rather than an edit.
                showRegisterPurchaseDialog(null);
            }
        });
    }

    private void showBudgetObjectTitle() {
        // The action bar exists only after setSupportActionBar in onCreate, hence the null check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setSubtitle(mBudgetObject != null ? mBudgetObject.getName() : null);
        }
    }

    /**
     * Opens the purchase dialog: a new document for null, otherwise the given one
     */
    public void showRegisterPurchaseDialog(PurchaseDoc purchaseDoc) {
        // Without a current object there is nothing to assign the purchase to, so nothing is
        // shown.
        if (mBudgetObject != null) {
            RegisterPurchaseDialog.newInstance(purchaseDoc, mBudgetObject)
                    .show(getSupportFragmentManager(), FragmentConstants.REGISTER_PURCHASE_DIALOG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_budget_object:
                // The picker gets a fresh object list from the database and this activity as its
                // listener, so a choice comes back through onBudgetObjectSelected.
                new BudgetObjectPickerDialog(this, new BudgetDBAdapter(this).getBudgetObjects(), this).show();
                break;

            case R.id.action_sync:
                // Sync and graph dialogs go through the framework fragment manager, not the
                // support one used for the purchase dialog. Code that looks them up by tag must
                // use the matching manager.
                SyncDialog.newInstance().show(getFragmentManager(), FragmentConstants.SYNC_DIALOG);
                break;

            case R.id.action_graph:
                BudgetGraphDialog.newInstance(mBudgetObject).show(getFragmentManager(), FragmentConstants.BUDGET_GRAPH_DIALOG);
                break;

            case R.id.action_about:
                AboutDialog aboutDialog = new AboutDialog(this);
                // Gives the dialog a reference to this activity as its owner.
                aboutDialog.setOwnerActivity(this);
                aboutDialog.show();
                break;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.action_logout:
                // The account is removed before the login screen starts, and finish() takes this
                // screen off the back stack.
                LoginActivity.removeAccount(getApplicationContext());
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }

        return false;
    }

    @Override
    public void onDataChanged() {
        // Any data change rebuilds both month lists for the current object.
        refreshPurchaseDocLists();
    }

    @Override
    public void onBudgetObjectSelected(BudgetObject budgetObject) {
        // Replaces the shared object first, so both the subtitle and the lists read the new value.
        mBudgetObject = budgetObject;
        showBudgetObjectTitle();
        refreshPurchaseDocLists();
    }

    private void refreshPurchaseDocLists() {
        // Both tabs are refreshed, not only the visible one, because a purchase or a change of
        // object can touch either month.
        PurchaseDocListFragment[] fragments = {mBudgetPeriodTabsAdapter.getLastMonthListFragment(),
                mBudgetPeriodTabsAdapter.getThisMonthListFragment()};
        for (PurchaseDocListFragment fragment : fragments) {
            // A fragment can be missing or have no view yet, or any more, depending on the pager's
            // state. Such fragments are skipped and build their list from their own lifecycle
            // instead.
            if (fragment != null && fragment.getView() != null) {
                fragment.createPurchaseDocList(mBudgetObject);
            }
        }
    }
}
