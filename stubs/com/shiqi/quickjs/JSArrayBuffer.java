// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import java.util.Arrays;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

public class JSArrayBuffer extends JSObject {
    JSArrayBuffer(JSContext context, Scriptable value) {
        super(context, value);
    }

    /** A copy of the buffer's bytes. */
    public byte[] toByteArray() {
        NativeArrayBuffer buffer = (NativeArrayBuffer) value;
        return Arrays.copyOf(buffer.getBuffer(), buffer.getLength());
    }
}
