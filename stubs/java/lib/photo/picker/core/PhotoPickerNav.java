package lib.photo.picker.core;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import lib.photo.picker.core.config.CameraConfig;
import lib.photo.picker.core.config.ListConfig;

/**
 * Stand-in for the maker's image picker (not available here; media.image.picker.core.ImagePicker is
 * the same library). Opens PickerActivity, which hands the chosen picture's path back to the fragment
 * under "result": a String from the camera, a list of Strings from the list.
 */
public class PhotoPickerNav {
    private static final PhotoPickerNav INSTANCE = new PhotoPickerNav();

    public static PhotoPickerNav getInstance() {
        return INSTANCE;
    }

    public void toCamera(Fragment fragment, CameraConfig config, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_CAMERA, true), requestCode);
    }

    public void toList(Fragment fragment, ListConfig config, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_TITLE, config.title), requestCode);
    }
}
