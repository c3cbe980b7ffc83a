package media.image.picker.core;

import media.image.picker.core.loader.ImageLoader;

/**
 * Stand-in for the maker's image picker (not available here); the same library is reached as
 * lib.photo.picker.core.PhotoPickerNav. Holds the loader the app hands it for the picker's grid.
 */
public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
