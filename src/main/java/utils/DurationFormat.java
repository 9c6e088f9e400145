package utils;

import java.util.Locale;

/** A duration in milliseconds as h:mm:ss, or m:ss under an hour. */
public class DurationFormat {

    public String format(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = (seconds / 60) % 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }
}
