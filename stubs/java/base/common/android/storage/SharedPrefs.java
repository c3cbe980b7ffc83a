package base.common.android.storage;

/** Stand-in for the maker's preference helper under another name: see lib.common.core.prefs.PrefsUtils. */
public class SharedPrefs extends lib.common.core.prefs.PrefsUtils {
}
