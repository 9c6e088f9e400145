package app.files;

import java.util.HashSet;
import java.util.Set;

import callback.DataCallback;
import menu.TaskContext;

/**
 * Loads the app's optional native modules (such as "zipLib") by name; the callback gets TRUE and
 * the name once the module is loaded, FALSE and the error when it can not be.
 */
public class OpenCVLoader {
    static final Set<String> loaded = new HashSet<>();

    public static void load(String name, boolean force, boolean quiet, DataCallback callback, TaskContext task) {
        boolean ok;
        Object detail = name;
        synchronized (loaded) {
            ok = !force && loaded.contains(name);
            if (!ok) {
                try {
                    System.loadLibrary(name);
                    loaded.add(name);
                    ok = true;
                } catch (Throwable e) {
                    detail = e.getMessage();
                }
            }
        }
        if (callback != null) {
            callback.onData(ok, detail);
        }
    }

    /** Forgets the module; the next load loads it again. */
    public static void release(String name) {
        synchronized (loaded) {
            loaded.remove(name);
        }
    }

    public static boolean isLoaded(String name) {
        synchronized (loaded) {
            return loaded.contains(name);
        }
    }
}
