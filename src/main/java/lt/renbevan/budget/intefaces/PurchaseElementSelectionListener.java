package lt.renbevan.budget.intefaces;

import lt.renbevan.budget.models.PurchaseElement;

/**
 * Interface for PurchaseElement selection event
 */

public interface PurchaseElementSelectionListener {
    /**
     * Called with the PurchaseElement the user picked.
     */
    void onPurchaseElementSelected(PurchaseElement purchaseElement);
}
