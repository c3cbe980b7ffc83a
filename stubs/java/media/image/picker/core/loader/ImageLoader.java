package media.image.picker.core.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the maker's image picker (not available here): how the picker's grid loads a picture. */
public interface ImageLoader {
    void loadImage(Context context, String path, ImageView imageView);
}
