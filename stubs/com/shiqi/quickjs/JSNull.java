// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

public class JSNull extends JSValue {
    JSNull(JSContext context) {
        super(context, null);
    }
}
