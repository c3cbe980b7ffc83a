package lib.common.core.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/** Stand-in for the maker's analytics library: logs each event instead of sending it. */
public class AnalyticsSession {
    private String screen = "";

    public void attachActivity(Activity activity) {
        screen = activity.getClass().getSimpleName();
    }

    public void detach() {
        screen = "";
    }

    public void prepare() {
        Log.i("Analytics", "prepared for " + AnalyticsManager.appId());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        Log.i("Analytics", screen + " " + eventName + (params == null ? "" : " " + params));
    }
}
