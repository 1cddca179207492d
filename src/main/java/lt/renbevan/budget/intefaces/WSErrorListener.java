package lt.renbevan.budget.intefaces;

/**
 * Interface for web service error message events
 */

public interface WSErrorListener {
    /**
     * Receives the error message text from the web service call.
     */
    void onError(String msg);
}
