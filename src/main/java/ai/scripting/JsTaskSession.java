package ai.scripting;

import com.shiqi.quickjs.JSArrayBuffer;
import com.shiqi.quickjs.JSContext;
import com.shiqi.quickjs.JSRuntime;
import com.shiqi.quickjs.JSValue;
import com.shiqi.quickjs.QuickJS;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A JS context with every tool of ToolDefinition.getAllGroups() bound as a global function.
 * Sessions are pooled by name (obtain/recycle). While a script runs, current() gives its session
 * to the tool handlers, which can block the script until an asynchronous call reports back
 * (newWaitId, notifyWait, waitFor).
 */
public class JsTaskSession {
    private static final Map<String, List<JsTaskSession>> pool = new HashMap<>();
    private static final ThreadLocal<JsTaskSession> running = new ThreadLocal<>();

    private final String name;
    private final JSRuntime runtime;
    private final JSContext context;
    private final List<JSArrayBuffer> tracked = new ArrayList<>();
    private final Set<Integer> notified = new HashSet<>();
    private int waitCounter = 0;

    private JsTaskSession(String name) {
        this.name = name;
        QuickJS.Builder builder = new QuickJS.Builder();
        FileToolRegistry.registerAdapters(builder);
        runtime = builder.build().createJSRuntime();
        context = runtime.createJSContext();
        for (ToolGroup group : ToolDefinition.getAllGroups()) {
            for (ToolDefinition def : group.tools) {
                if (def.handler != null)
                    context.getGlobalObject().setProperty(def.name, context.createJSFunction(def.handler));
            }
        }
        // Tool replies are text: an ArrayBuffer result is handed back as its UTF-8 text.
        context.getGlobalObject().setProperty("galnonoArrayBuffer2ToolsOutput", context.createJSFunction((c, args) ->
                c.createJSString(JSONObject.quote(new String(args[0].cast(JSArrayBuffer.class).toByteArray(), StandardCharsets.UTF_8)))));
    }

    /** The session whose script runs on this thread, or null. */
    public static JsTaskSession current() {
        return running.get();
    }

    public static JsTaskSession obtain(String name) {
        synchronized (pool) {
            List<JsTaskSession> free = pool.get(name);
            if (free != null && !free.isEmpty())
                return free.remove(free.size() - 1);
        }
        return new JsTaskSession(name);
    }

    /** Gives the session back to the pool, dropping the buffers it tracked for one script. */
    public static void recycle(JsTaskSession session) {
        synchronized (session) {
            session.tracked.clear();
            session.notified.clear();
        }
        synchronized (pool) {
            List<JsTaskSession> free = pool.get(session.name);
            if (free == null)
                pool.put(session.name, free = new ArrayList<>());
            free.add(session);
        }
    }

    /**
     * Runs the script and returns its value as text. With throwErrors false a script error comes
     * back as "Error: message", so the caller (a model) can read it.
     */
    public String evaluate(String script, boolean throwErrors) {
        JsTaskSession previous = running.get();
        running.set(this);
        try {
            JSValue value = context.evaluate(script, name + ".js");
            return value == null ? null : value.toString();
        } catch (RuntimeException e) {
            if (throwErrors)
                throw e;
            return "Error: " + e.getMessage();
        } finally {
            running.set(previous);
        }
    }

    /** Keeps a buffer handed to the script alive until the session is recycled (or for good). */
    public synchronized void track(JSArrayBuffer buffer, boolean keep) {
        if (!keep)
            tracked.add(buffer);
    }

    public synchronized int newWaitId() {
        return ++waitCounter;
    }

    public synchronized void notifyWait(int id) {
        notified.add(id);
        notifyAll();
    }

    /** Blocks until notifyWait(id) has been called (at once if it already was). */
    public synchronized void waitFor(int id) {
        while (!notified.remove(id)) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
