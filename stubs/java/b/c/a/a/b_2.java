package b.c.a.a;

import android.os.Build;

/** Stand-in for the maker's obfuscated device helper (not available here): the device's platform. */
public class b_2 {
    public static class a_2 {
        public String c() {
            return "android " + Build.VERSION.RELEASE;
        }
    }

    public static a_2 c() {
        return new a_2();
    }
}
