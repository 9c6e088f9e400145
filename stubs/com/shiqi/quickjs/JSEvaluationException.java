// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

/** A script threw or failed to parse; the message holds the JS error and its script stack. */
public class JSEvaluationException extends RuntimeException {
    public JSEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
