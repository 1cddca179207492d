package lt.renbevan.budget.intefaces;

import lt.renbevan.budget.models.PurchaseDoc;

/**
 * Interface for PurchaseDoc item click event
 */

public interface PurchaseDocItemClickListener {
    /**
     * Called with the PurchaseDoc whose list item was clicked.
     */
    void onPurchaseDocClick(PurchaseDoc item);
}
