// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class JSArray extends JSObject {
    JSArray(JSContext context, Scriptable value) {
        super(context, value);
    }

    public int getLength() {
        return (int) ((NativeArray) value).getLength();
    }
}
