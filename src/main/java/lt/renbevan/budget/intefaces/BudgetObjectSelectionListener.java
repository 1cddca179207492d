package lt.renbevan.budget.intefaces;

import lt.renbevan.budget.models.BudgetObject;

/**
 * Interface for BudgetObject selection event
 */

public interface BudgetObjectSelectionListener {
    /**
     * Called with the BudgetObject the user picked.
     */
    void onBudgetObjectSelected(BudgetObject budgetObject);
}
