// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;

/** A JS value of a context; the subclasses tell its JS type. */
public class JSValue {
    final JSContext context;
    /** The Rhino value: null for JS null, Undefined.instance, Boolean, Double, String or a Scriptable. */
    final Object value;

    JSValue(JSContext context, Object value) {
        this.context = context;
        this.value = value;
    }

    /** This value as the given JSValue type; JSDataException when it is of another JS type. */
    public final <T extends JSValue> T cast(Class<T> type) {
        if (type.isInstance(this))
            return type.cast(this);
        throw new JSDataException("Expected " + type.getSimpleName() + ", got " + getClass().getSimpleName());
    }

    /** The JS string conversion of the value, as String(value) gives it. */
    @Override
    public String toString() {
        try (Context cx = context.enter()) {
            return Context.toString(value);
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }
}
