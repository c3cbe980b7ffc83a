package lib.core.utils.prefs;

/** Stand-in for the maker's preference helper under another name: see lib.common.core.prefs.PrefsUtils. */
public class PrefsUtils extends lib.common.core.prefs.PrefsUtils {
}
