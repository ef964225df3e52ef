/*
 * Both values are fixed by the constructor and there are no setters, so a result cannot change
 * after it is returned.
 */
package gr.mivilin.xmlparsing;

/**
 * Outcome of ValidateXML: whether the document is valid, and otherwise the parser's or
 * validator's message.
 */
public class ValidationResult {
    private boolean valid;
    private String message;

    public ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
