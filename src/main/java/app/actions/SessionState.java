/*
 * Lazily created singleton holding one session flag pair. start() arms it only when tracking is
 * enabled, resetting done and reporting once through App.reporter if present. markDone() sets done
 * only after start has armed it. Nothing clears pending, so once armed, later markDone calls
 * always succeed.
 */
package app.actions;

import com.galnono.android.App;

public class SessionState {
    private boolean done;
    private boolean pending;
    private static SessionState instance;

    private SessionState() {
        this.pending = false;
        this.done = false;
    }

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public boolean isDone() {
        return this.done;
    }

    public void markDone() {
        if (this.pending) {
            this.done = true;
        }
    }

    public void start() {
        if (App.trackingEnabled) {
            this.pending = true;
            this.done = false;
            if (App.reporter != null) {
                App.reporter.report(1, 5);
            }
        }
    }
}
