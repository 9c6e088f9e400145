package stats;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's usage events (category, action, label) in memory and in the log.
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
    }

    public synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
