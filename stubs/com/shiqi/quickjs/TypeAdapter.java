// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

/** Converts between a Java type and JS values; registered through QuickJS.Builder. */
public abstract class TypeAdapter<T> {
    public abstract JSValue toJSValue(JSContext context, T value);

    public abstract T fromJSValue(JSContext context, JSValue value);
}
