// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import java.io.Closeable;
import java.math.BigInteger;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

/**
 * One JS global scope. The scope has the standard ES objects only (no access to Java classes),
 * like QuickJS without its std module. Rhino runs interpreted (no bytecode generation), which
 * also works on Android. Use a context from one thread at a time.
 */
public class JSContext implements Closeable {
    private static final String JAVA_ERROR_KEY = "com.shiqi.quickjs.javaError";
    /** Rhino cannot parse "for (const x of/in ...)", which QuickJS takes; such loops run as "let". */
    private static final Pattern FOR_CONST = Pattern.compile("\\bfor(\\s*\\(\\s*)const(?=\\s)");
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ECMASCRIPT);
            cx.setInterpretedMode(true);
            return cx;
        }
    };

    private final QuickJS quickJS;
    final ScriptableObject scope;
    private volatile boolean closed;

    JSContext(QuickJS quickJS) {
        this.quickJS = quickJS;
        try (Context cx = FACTORY.enterContext()) {
            scope = cx.initSafeStandardObjects();
        }
    }

    public QuickJS getQuickJS() {
        return quickJS;
    }

    /**
     * Runs the script in this context's global scope and returns its completion value. Rhino
     * lacks some ES2017+ syntax that QuickJS has (class, async/await, array rest destructuring).
     */
    public JSValue evaluate(String script, String fileName) {
        try (Context cx = enter()) {
            String source = FOR_CONST.matcher(script).replaceAll("for$1let");
            return wrap(cx.evaluateString(scope, source, fileName, 1, null));
        } catch (RhinoException e) {
            throw evaluationError(e);
        }
    }

    public JSObject getGlobalObject() {
        return (JSObject) wrap(scope);
    }

    public JSNull createJSNull() {
        return new JSNull(this);
    }

    public JSUndefined createJSUndefined() {
        return new JSUndefined(this);
    }

    public JSBoolean createJSBoolean(boolean value) {
        return new JSBoolean(this, value);
    }

    public JSNumber createJSNumber(double value) {
        return new JSNumber(this, value);
    }

    public JSString createJSString(String value) {
        return new JSString(this, value);
    }

    public JSObject createJSObject() {
        try (Context cx = enter()) {
            return new JSObject(this, cx.newObject(scope));
        }
    }

    public JSArray createJSArray() {
        try (Context cx = enter()) {
            return new JSArray(this, cx.newArray(scope, 0));
        }
    }

    /** A new ArrayBuffer holding a copy of the bytes. */
    public JSArrayBuffer createJSArrayBuffer(byte[] data) {
        try (Context cx = enter()) {
            NativeArrayBuffer buffer = (NativeArrayBuffer) cx.newObject(scope, "ArrayBuffer", new Object[] {data.length});
            System.arraycopy(data, 0, buffer.getBuffer(), 0, data.length);
            return new JSArrayBuffer(this, buffer);
        }
    }

    /** A JS function that calls back into Java; see JSFunctionCallback for errors. */
    public JSFunction createJSFunction(final JSFunctionCallback callback) {
        try (Context cx = enter()) {
            BaseFunction function = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
                @Override
                public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                    JSValue[] jsArgs = new JSValue[args.length];
                    for (int i = 0; i < args.length; i++)
                        jsArgs[i] = wrap(args[i]);
                    JSValue result;
                    try {
                        result = callback.invoke(JSContext.this, jsArgs);
                    } catch (RhinoException e) {
                        throw e;
                    } catch (Exception e) {
                        if (e instanceof InterruptedException)
                            Thread.currentThread().interrupt();
                        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
                        ScriptableObject error = (ScriptableObject) cx.newObject(scope, "Error", new Object[] {message});
                        error.associateValue(JAVA_ERROR_KEY, e);
                        throw new JavaScriptException(error, null, 0);
                    }
                    return result == null ? Undefined.instance : result.value;
                }
            };
            return new JSFunction(this, function);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    Context enter() {
        if (closed)
            throw new IllegalStateException("The JSContext is closed");
        return FACTORY.enterContext();
    }

    /** The Java view of a Rhino value. */
    JSValue wrap(Object value) {
        if (value == null)
            return new JSNull(this);
        if (Undefined.isUndefined(value) || value == Scriptable.NOT_FOUND)
            return new JSUndefined(this);
        if (value instanceof Boolean)
            return new JSBoolean(this, (Boolean) value);
        if (value instanceof Number && !(value instanceof BigInteger))
            return new JSNumber(this, ((Number) value).doubleValue());
        if (value instanceof CharSequence)
            return new JSString(this, value.toString());
        if (value instanceof NativeArrayBuffer)
            return new JSArrayBuffer(this, (Scriptable) value);
        if (value instanceof NativeArray)
            return new JSArray(this, (Scriptable) value);
        if (value instanceof Function)
            return new JSFunction(this, (Scriptable) value);
        if (value instanceof Scriptable)
            return new JSObject(this, (Scriptable) value);
        return new JSValue(this, value);
    }

    JSEvaluationException evaluationError(RhinoException e) {
        Throwable cause = e;
        if (e instanceof WrappedException) {
            cause = ((WrappedException) e).getWrappedException();
        } else if (e instanceof JavaScriptException && ((JavaScriptException) e).getValue() instanceof ScriptableObject) {
            Object javaError = ((ScriptableObject) ((JavaScriptException) e).getValue()).getAssociatedValue(JAVA_ERROR_KEY);
            if (javaError instanceof Throwable)
                cause = (Throwable) javaError;
        }
        String stack = e.getScriptStackTrace().stripTrailing();
        return new JSEvaluationException(e.getMessage() + (stack.isEmpty() ? "" : "\n" + stack), cause);
    }
}
