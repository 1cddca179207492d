package lt.renbevan.budget.intefaces;

import lt.renbevan.budget.models.PurchaseElement;

/**
 * Interface for PurchaseElement data changed event
 */

public interface PurchaseElementDataChangedListener {
    /**
     * Called with the PurchaseElement whose values changed.
     */
    void onPurchaseElementDataChanged(PurchaseElement purchaseElement);
}
