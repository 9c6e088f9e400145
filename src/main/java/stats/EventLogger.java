package stats;

import android.os.Bundle;
import android.util.Log;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's usage events (category, action, label) in memory and in the log, and hands each
 * to App.analytics as the event category with the action and label as its params.
 */
public class EventLogger {
    private static EventLogger instance;
    private final List<String[]> events = new ArrayList<>();

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public synchronized void log(String category, String action, String label) {
        events.add(new String[]{category, action, label});
        Log.i("EventLogger", category + "/" + action + "/" + label);
        if (App.analytics != null) {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", label);
            App.analytics.logEvent(category, params);
        }
    }

    public synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
