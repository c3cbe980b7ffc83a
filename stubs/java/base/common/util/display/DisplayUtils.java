package base.common.util.display;

import android.content.res.Resources;

/** Stand-in for the maker's display helper (not available here): dp to pixels on this screen. */
public class DisplayUtils {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
