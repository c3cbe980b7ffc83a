package lib.common.core.analytics;

import android.app.Application;

/** Stand-in for the maker's analytics library: keeps its config and whether it was prepared. */
public class AnalyticsManager {
    private static AnalyticsConfig config = new AnalyticsConfig();
    private static boolean prepared;

    public static void init(AnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    static String appId() {
        return config.appId;
    }

    public static void attach(Application application) {
    }

    public static void detach(Application application) {
        prepared = false;
    }

    public static AnalyticsSession getSession() {
        return new AnalyticsSession();
    }

    public static boolean isPrepared() {
        return prepared;
    }

    public static void setPrepared() {
        prepared = true;
    }
}
