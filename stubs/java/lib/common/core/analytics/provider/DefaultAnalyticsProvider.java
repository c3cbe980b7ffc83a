package lib.common.core.analytics.provider;

/** Stand-in for the maker's analytics library: the provider the app names; events go to the log. */
public class DefaultAnalyticsProvider {
}
