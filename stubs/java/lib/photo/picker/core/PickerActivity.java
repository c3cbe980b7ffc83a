package lib.photo.picker.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import media.image.picker.core.ImagePicker;

/**
 * Stand-in for the maker's image picker (not available here): lists the device's pictures (shown
 * through the app's ImageLoader) and returns the tapped one. The camera is the device's, which is
 * absent here: the camera mode hands back a plain picture file as its photo.
 */
public class PickerActivity extends Activity {
    static final String EXTRA_CAMERA = "picker_camera";
    static final String EXTRA_TITLE = "picker_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            File photo = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff87a96b);
            try (OutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("result", photo.getPath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        final ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setMaxHeight(320);
                if (ImagePicker.getInstance().getImageLoader() != null) {
                    ImagePicker.getInstance().getImageLoader().loadImage(getContext(), paths.get(position), image);
                }
                return image;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> result = new ArrayList<>();
            result.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
            finish();
        });
        setContentView(list);
    }
}
