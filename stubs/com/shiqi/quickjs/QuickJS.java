// Replacement for com.shiqi.quickjs on Mozilla Rhino (org.mozilla:rhino): only the members the project calls.
package com.shiqi.quickjs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/** Entry point: holds the type adapters and makes runtimes. */
public class QuickJS {
    private final Map<Type, TypeAdapter<?>> adapters;

    private QuickJS(Map<Type, TypeAdapter<?>> adapters) {
        this.adapters = adapters;
    }

    public JSRuntime createJSRuntime() {
        return new JSRuntime(this);
    }

    /** The adapter registered for the type; IllegalArgumentException when there is none. */
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> getAdapter(Type type) {
        TypeAdapter<?> adapter = adapters.get(type);
        if (adapter == null)
            throw new IllegalArgumentException("No TypeAdapter registered for " + type);
        return (TypeAdapter<T>) adapter;
    }

    public static class Builder {
        private final Map<Type, TypeAdapter<?>> adapters = new HashMap<>();

        public <T> Builder registerTypeAdapter(Type type, TypeAdapter<T> adapter) {
            adapters.put(type, adapter);
            return this;
        }

        public QuickJS build() {
            return new QuickJS(new HashMap<>(adapters));
        }
    }
}
