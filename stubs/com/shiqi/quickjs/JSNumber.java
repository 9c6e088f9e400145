// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

public class JSNumber extends JSValue {
    JSNumber(JSContext context, double value) {
        super(context, value);
    }
}
