/*
 * Holds a mutable message whose setters return this for chaining; toString prints "null" when
 * nothing was set.
 */
package jp.obnotia.vamp.diagnostics;

/**
 * A failure's description, built up by its reporter.
 */
public class ErrorDetail {
    private String message;

    public ErrorDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Adds a line to the description.
     */
    public ErrorDetail format(String line) {
        // For example, "a" followed by format("b") gives "a b"; on an unset message the line
        // becomes the whole message.
        message = message == null ? line : message + " " + line;
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(message);
    }
}
