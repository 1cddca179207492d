package lt.renbevan.budget.intefaces;

import org.json.JSONObject;

/**
 * Interface for web service call success events
 */
public interface WSSuccessListener {
    /**
     * Receives the full response JSON when the status is OK.
     */
    void onStatusOk(JSONObject json);
    /**
     * Receives the same response JSON when the call returns but its results are reported wrong.
     */
    void onWrongResults(JSONObject json);
}
