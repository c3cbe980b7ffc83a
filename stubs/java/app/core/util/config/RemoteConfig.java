package app.core.util.config;

/** Stand-in for the maker's remote config under another name: see lib.core.utils.config.ConfigUtils. */
public class RemoteConfig extends lib.core.utils.config.ConfigUtils {
}
