package stats;

import com.galnono.android.AppSettings;

/** How often each feature (by key, e.g. "FILE") has been used; the counts are kept in AppSettings. */
public class UsageCounter {
    private static UsageCounter instance;

    public static synchronized UsageCounter getInstance() {
        if (instance == null) {
            instance = new UsageCounter();
        }
        return instance;
    }

    public int getCount(String key) {
        return AppSettings.getInstance().getInt("usage_count_" + key, 0);
    }
}
