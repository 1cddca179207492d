package lt.renbevan.budget.models;

/**
 * Error text from a web service answer's ResultStatus.
 */
public class ErrorMessage {
    private String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
