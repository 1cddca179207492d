package lt.renbevan.budget.intefaces;

/**
 * Interface for data set change event
 */

public interface DataChangedListener {
    /**
     * Carries no details, so listeners must reload whatever they show.
     */
    void onDataChanged();
}
