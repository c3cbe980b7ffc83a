package base.common.util.prefs;

/** Stand-in for the maker's preference helper under another name: see lib.common.core.prefs.PrefsUtils. */
public class PrefUtils extends lib.common.core.prefs.PrefsUtils {
}
