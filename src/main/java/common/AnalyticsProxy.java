package common;

import android.app.Activity;
import android.os.Bundle;

/** An analytics back end: events and page pause/resume of the current activity. */
public interface AnalyticsProxy {
    void logEvent(String event, Bundle params);

    void onPause();

    void onResume();

    void setActivity(Activity activity);
}
