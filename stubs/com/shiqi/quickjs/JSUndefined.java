// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

public class JSUndefined extends JSValue {
    JSUndefined(JSContext context) {
        super(context, org.mozilla.javascript.Undefined.instance);
    }
}
