package b.c.a.a;

import android.os.Build;

/** Stand-in for the maker's obfuscated device helper (not available here): the device's model. */
public class a_2 {
    public static String b() {
        return Build.MODEL;
    }
}
