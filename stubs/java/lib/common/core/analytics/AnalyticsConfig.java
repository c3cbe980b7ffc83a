package lib.common.core.analytics;

/** Stand-in for the maker's analytics library (not available here): what the app hands to init. */
public class AnalyticsConfig {
    public Class<?> provider;
    public String appKey;
    public String appId;
}
