package files;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the file lists show them.
 */
public class TimeUtils {
    /** "yyyy-MM-dd HH:mm" in the local time zone. */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
