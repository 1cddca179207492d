package lt.renbevan.budget.intefaces;

/**
 * Interface for selection event
 */

public interface SelectionListener {
    /**
     * Carries no payload, so the listener must already know what was selected.
     */
    void onSelected();
}
