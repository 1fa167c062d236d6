/*
 * Checked exception for failed request validation; getMessage returns exactly the text passed to
 * the constructor.
 */
package ink.huaxun.core.exception;

public class ValidatedException extends Exception {

    private final String message;

    public ValidatedException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
