// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

public class JSString extends JSValue {
    JSString(JSContext context, String value) {
        super(context, value);
    }

    public String getString() {
        return (String) value;
    }
}
