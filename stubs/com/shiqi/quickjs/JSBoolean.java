// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

public class JSBoolean extends JSValue {
    JSBoolean(JSContext context, boolean value) {
        super(context, value);
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }
}
