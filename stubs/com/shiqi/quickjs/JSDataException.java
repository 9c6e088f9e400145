// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

/** A JS value is not of the type asked for (JSValue.cast). */
public class JSDataException extends RuntimeException {
    public JSDataException(String message) {
        super(message);
    }
}
