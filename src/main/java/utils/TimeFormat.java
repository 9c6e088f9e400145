package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A time stamp in milliseconds as date and time of day. */
public class TimeFormat {

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
