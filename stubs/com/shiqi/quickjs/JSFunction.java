// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class JSFunction extends JSObject {
    JSFunction(JSContext context, Scriptable value) {
        super(context, value);
    }

    /** Calls the function; thisObj may be null (then the global object is used). */
    public JSValue invoke(JSValue thisObj, JSValue[] args) {
        Object[] rhinoArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            rhinoArgs[i] = args[i].value;
        Scriptable self = thisObj != null && thisObj.value instanceof Scriptable ? (Scriptable) thisObj.value : context.scope;
        try (Context cx = context.enter()) {
            return context.wrap(((Function) value).call(cx, context.scope, self, rhinoArgs));
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }
}
