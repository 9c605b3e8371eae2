package unnamed;

/**
 * Data failed validation: it was altered, or it was not made with the expected key.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
