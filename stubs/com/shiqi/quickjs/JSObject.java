// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A JS object; a missing property reads as undefined. */
public class JSObject extends JSValue {
    JSObject(JSContext context, Scriptable value) {
        super(context, value);
    }

    public JSValue getProperty(String name) {
        try (Context cx = context.enter()) {
            return context.wrap(ScriptableObject.getProperty((Scriptable) value, name));
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }

    public JSValue getProperty(int index) {
        try (Context cx = context.enter()) {
            return context.wrap(ScriptableObject.getProperty((Scriptable) value, index));
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }

    public void setProperty(String name, JSValue property) {
        try (Context cx = context.enter()) {
            ScriptableObject.putProperty((Scriptable) value, name, property.value);
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }

    public void setProperty(int index, JSValue property) {
        try (Context cx = context.enter()) {
            ScriptableObject.putProperty((Scriptable) value, index, property.value);
        } catch (RhinoException e) {
            throw context.evaluationError(e);
        }
    }
}
