package lt.renbevan.budget.intefaces;

/**
 * Interface for input calculation results
 */

public interface CalculatorListener {
    /**
     * Receives the value calculated from the user's input.
     */
    void onCalculationComplete(Double result);
}
