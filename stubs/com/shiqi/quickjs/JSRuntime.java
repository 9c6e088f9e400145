// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import java.io.Closeable;

/** Makes contexts; each context has its own global scope. */
public class JSRuntime implements Closeable {
    private final QuickJS quickJS;
    private volatile boolean closed;

    JSRuntime(QuickJS quickJS) {
        this.quickJS = quickJS;
    }

    public JSContext createJSContext() {
        if (closed)
            throw new IllegalStateException("The JSRuntime is closed");
        return new JSContext(quickJS);
    }

    @Override
    public void close() {
        closed = true;
    }
}
