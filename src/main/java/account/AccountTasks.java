package account;

import callback.DataCallback;

import com.galnono.android.App;

/**
 * A task that needed a signed-in account is parked here until sign-in completes; the sign-in
 * code then takes it and runs it.
 */
public class AccountTasks {
    /** Work to run once an account is available. */
    public interface Task {
        void run();
    }

    private static Task pendingTask;

    public static synchronized void setPendingTask(Task task) {
        pendingTask = task;
    }

    /** The parked task, or null; with remove it is taken out so it runs once. */
    public static synchronized Task getPendingTask(boolean remove) {
        Task task = pendingTask;
        if (remove)
            pendingTask = null;
        return task;
    }

    /** Calls back on the main thread (when there is one) once the account state can be used. */
    public static void prepare(Object account, final DataCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onData(0, account);
            }
        };
        if (App.mainHandler != null)
            App.mainHandler.post(r);
        else
            r.run();
    }

    /** Runs the task now or, with background, on a new thread; the callback gets its outcome. */
    public static void runTask(final Task task, boolean background, final DataCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                    if (callback != null)
                        callback.onData(0, task);
                } catch (RuntimeException e) {
                    if (callback != null)
                        callback.onData(1, e);
                }
            }
        };
        if (background)
            new Thread(r, "AccountTask").start();
        else
            r.run();
    }
}
