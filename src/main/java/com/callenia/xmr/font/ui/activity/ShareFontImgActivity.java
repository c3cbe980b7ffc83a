/*
 * Shows an image whose Uri arrives in the "EXTRA_IMG_URI" extra and lets the user share that Uri
 * through the system chooser. initViews reads the Uri, wires the back and share views, and has
 * Picasso load the image through a Transformation that passes the bitmap to BitmapUtils.scale with
 * the same size for both dimensions. onCreate builds the views before asking for the banner.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.util.BitmapUtils;
import com.callenia.xmr.font.util.DebugLog;
import com.draveto.module.smartapp.app.QXActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ShareFontImgActivity extends QXActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView imageView;

    private Uri imageUri;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_image: {
                finish();
            }
            break;
            case R.id.fm_share: {
                // A missing extra leaves the Uri null, and the share tap then does nothing.
                if (imageUri == null) {
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Added because the chooser may start the target outside this task.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(
                        Intent.createChooser(shareIntent, getString(R.string.str_share))
                );
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_font_img);

        initViews();

        getAdManager().showBanner("ad_banner_share_img", (ViewGroup) findViewById(R.id.bottomAdBar));
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.header_left_image);
        backButton.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.font_img);

        findViewById(R.id.fm_share).setOnClickListener(this);

        imageUri = (Uri) getIntent().getParcelableExtra("EXTRA_IMG_URI");

        // The value comes from a height dimension in pixels, truncated by the cast, for example
        // 240.6 becomes 240, and is used for both width and height.
        final int width = (int) getResources().getDimension(R.dimen.share_font_preview_height);
        DebugLog.debugWithTag("getDimension", "width:" + width);
        Picasso picasso = Picasso.get();
        picasso.load(imageUri)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        return BitmapUtils.scale(source, width, width, true);
                    }

                    @Override
                    public String key() {
                        // Picasso's cache keys the transformed result by this string, so results
                        // are shared per Uri whatever the size.
                        return imageUri.toString();
                    }
                }).into(imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
