// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

/**
 * Java code called from JS through JSContext.createJSFunction. An exception it throws becomes a
 * JS Error (message = the exception's message) that the script can catch; if uncaught, the
 * evaluation fails with a JSEvaluationException whose cause is the Java exception.
 */
public interface JSFunctionCallback {
    JSValue invoke(JSContext context, JSValue[] args) throws Exception;
}
