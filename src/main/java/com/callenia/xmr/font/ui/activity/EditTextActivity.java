/*
 * Lets the user place text stickers in a chosen font over a background image, and save the result
 * to the device's image store. onCreate builds the views. measureImageView then waits for layout,
 * so BitmapLoadTask can decode the image at the view's size and pass it to setImage. Stickers live
 * both in stickerContainer and in the stickers list; currentSticker is the one the shared EditText
 * and its TextWatcher write into, and addSticker, editSticker and selectSticker change it. Saving
 * runs SaveImageTask, which draws each non-empty sticker onto the bitmap, stores it and opens the
 * share screen; changeCount decides whether leaving asks for confirmation.
 */
package com.callenia.xmr.font.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.callenia.xmr.font.color.FontListFragment;
import com.callenia.xmr.font.imgedit.ColorPanelBase;
import com.callenia.xmr.font.imgedit.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.callenia.xmr.font.imgedit.TextStickerView;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.BitmapUtils;
import com.callenia.xmr.font.util.DebugLog;
import com.callenia.xmr.font.util.KeyboardUtils;
import com.callenia.xmr.font.util.MediaImageUtils;
import com.callenia.xmr.font.util.PermissionUtils;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;
import java.util.ArrayList;

public class EditTextActivity extends QXActivity implements View.OnClickListener {

    private Context context;
    public ViewFlipper flipper;
    public ImageViewTouch imageView;
    public int imageWidth;
    public int imageHeight;
    private Bitmap bitmap;
    /**
     * Path or resource key of the last image that loaded successfully; loadImage skips a request
     * for the same key.
     */
    private String resourceKey;
    private BitmapLoadTask loadTask;
    private SaveImageTask saveTask;
    private ImageView backButton;
    private ImageView saveButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    /**
     * Tab icons, indexed the same way as tabTitles when createTabView builds each tab.
     */
    private int[] iconResIds = new int[]{2131165483, 2131165478};
    public TextStickerView currentSticker;
    private TextView addTextButton;
    private TextWatcher textWatcher;
    private FrameLayout stickerContainer;
    /**
     * Every sticker that is deselected and saved as a group; the layout's own sticker is entry 0,
     * and addSticker stops adding at 80 entries.
     */
    private ArrayList<TextStickerView> stickers;
    /**
     * Counts addSticker calls, including ones refused at the cap, and sets each new sticker's
     * vertical offset.
     */
    private int stickerCount;
    private EditText editText;
    private View editPanel;
    private Typeface fontTypeface;
    private FontListFragment fontFragment;
    private FontListFragment styleFragment;
    private TextStickerView.StickerCallback stickerCallback;

    /**
     * Creates a sticker, shows it, selects it and loads its text into the EditText. Offset
     * example: the first call makes stickerCount 1, which is odd, so the offset is +8; the second
     * makes it 2, so -16; the third gives +24, so new stickers fan out above and below.
     */
    private void addSticker()
    {
        stickerCount++;

        // Once 80 stickers exist, counting the layout's own, no new one is made, though
        // stickerCount has already gone up.
        if (stickers.size() >= 80)
        {
            return;
        }

        TextStickerView sticker = new TextStickerView(EditTextActivity.this, null);
        // Alternate new stickers above and below the starting position
        sticker.setTempLayoutY((stickerCount % 2 == 0) ? (-1 * stickerCount * 8) : (1*stickerCount*8));

        stickers.add(sticker);

        sticker.setTypeface(this.fontTypeface);
        sticker.setTextColor(Color.BLACK);
        sticker.setText(getString(2131689551));
        sticker.setOnClickCallBack(stickerCallback);
        sticker.setFocusable(true);
        sticker.setFocusableInTouchMode(true);
        sticker.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        stickerContainer.addView(sticker);
        selectSticker(sticker);
        String text = sticker.getText();
        // The watcher is detached while the field is filled; otherwise setText would fire
        // afterTextChanged and write the text back into currentSticker. The default text maps to
        // an empty field, so the user does not type over it.
        editText.removeTextChangedListener(textWatcher);
        if (getString(2131689551).equals(text))
        {
            editText.setText("");
        }
        else
        {
            editText.setText(text);
        }
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Decodes the background image through AsyncTask. Mode 1 decodes a resource id scaled to the
     * image view, mode 2 decodes a resource id unscaled, and mode 3 decodes a file scaled to the
     * view. Modes 1 and 2 need a numeric path for Integer.parseInt, and any other mode yields
     * null.
     */
    public final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * 图片地址
         */
        String path;

        private int mode = 1;
        public BitmapLoadTask(int type)
        {
            this.mode = type;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            path = params[0];

            Bitmap b = null;
            switch (mode)
            {
                case 1: // resource id
                    b = BitmapUtils.decodeResourceScaled(Integer.parseInt(path), imageWidth, imageHeight);
                    break;

                case 2: // resource id
                    b = BitmapUtils.decodeResource(Integer.parseInt(path));
                    break;

                case 3: // file path
                    b = BitmapUtils.decodeFileScaled(path, imageWidth, imageHeight);
                    break;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // resourceKey changes only on success, so a path that failed can be requested again;
            // setImage itself ignores null.
            if (result != null)
            {
                resourceKey = path;
            }
            setImage(result, false);
        }
    }

    /**
     * Both helpers build a ProgressDialog without showing it, so the caller must show and dismiss
     * it.
     */
    public static Dialog createProgressDialogById(Activity context, int textResId, boolean cancelable)
    {
        String text = context.getString(textResId);
        return createProgressDialog(context, text, cancelable);
    }

    public static Dialog createProgressDialog(Activity context, String text, boolean cancelable)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(text);
        return progressDialog;
    }

    /**
     * draw and onSaveComplete override ColorPanelBase; savedUri carries the stored image's Uri
     * from draw to onSaveComplete and stays null if no Uri was obtained.
     */
    private final class SaveImageTask extends ColorPanelBase
    {
        private Uri savedUri;

        public SaveImageTask(EditTextActivity context)
        {
            super(context);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix, Bitmap bitmap)
        {

            // Indices 2 and 5 are Matrix.MTRANS_X and MTRANS_Y. The canvas is shifted by the
            // matrix's translation, cut to whole pixels, and scaled by its x and y scale before
            // the stickers are drawn.
            float[] matrixValues = new float[9];

            matrix.getValues(matrixValues);

            int xTranslate = (int) matrixValues[2];

            int yTranslate = (int) matrixValues[5];

            float xScale = matrixValues[Matrix.MSCALE_X];

            float yScale = matrixValues[Matrix.MSCALE_Y];

            canvas.save();
            canvas.translate(xTranslate, yTranslate);
            canvas.scale(xScale, yScale);

            DebugLog.debugWithTag("SaveImageTask", "scale = " + xScale + "       " + yScale + "     " + xTranslate + "    " + yTranslate);

            for (TextStickerView sticker : stickers)
            {
                // Stickers whose text is empty are left out of the saved image.
                if (TextUtils.isEmpty(sticker.getText()))
                {
                    continue;
                }
                sticker.drawTo(canvas, sticker.offsetX, sticker.offsetY, sticker.scaleY, sticker.scaleX);
            }

            // The millisecond timestamp gives each save a different name.
            String fileName = "font" + System.currentTimeMillis();

            // Below API 29 the file is written directly, registered in MediaStore by its DATA path
            // and announced with a media scan broadcast, and its Uri is then looked up by path.
            // From API 29 a MediaStore entry is created first and the bitmap is written through
            // its Uri.
            if (Build.VERSION.SDK_INT < 29)
            {
                File imageFile = AppUtils.createImageFile(fileName);

                BitmapUtils.saveToFile(bitmap, imageFile.getPath());

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                Uri uri = EditTextActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                EditTextActivity.this.sendBroadcast(intent);
                savedUri = MediaImageUtils.findImageUri(Utils.getApp(), imageFile.getPath());
                DebugLog.debugWithTag("保存图片", "saveFilePath：" + savedUri);
            }
            else
            {
                Uri uri = MediaImageUtils.insertImageUri(fileName, "png");
                savedUri = uri;
                BitmapUtils.saveToUri(bitmap, uri);
                MediaImageUtils.publishImage(uri);
                DebugLog.debugWithTag("保存图片", "saveFilePath：" + savedUri);
            }
        }

        @Override
        public void onSaveComplete(Bitmap bitmap)
        {
            // A Uri means the image was stored: the change count is cleared so back no longer
            // asks, and the share screen opens with that Uri; with no Uri only a toast is shown.
            if (savedUri != null)
            {
                resetChangeCount();
                startShare(true, savedUri);
            } else {
                Toast.makeText(EditTextActivity.this.context, 2131689560, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posting to the view runs the task after layout, when getWidth and getHeight are no longer
     * zero; the image is loaded only then because the scaled decoders need those sizes.
     */
    private void measureImageView()
    {
        imageView.post(new Runnable() {
            @Override
            public void run()
            {
                imageWidth = imageView.getWidth();
                imageHeight = imageView.getHeight();
                DebugLog.debugWithTag("img", "w:" + imageWidth + ",h:" + imageHeight);
                loadImage("-1", 1);
            }
        });
    }

    /**
     * Builds two list pages, type 1 and type 2, in a ViewPager, links it to the TabLayout and
     * refreshes a page when its tab is tapped again.
     */
    private void setupTabs()
    {
        tabTitles = new String[]{
                getString(2131689564),
                getString(2131689536)
        };

        fontFragment = FontListFragment.newInstance(1);
        styleFragment = FontListFragment.newInstance(2);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position)
            {
                if (position == 0) {
                    return fontFragment;
                } else if (position == 1) {
                    return styleFragment;
                }
                return null;
            }

            @Override
            public int getCount()
            {
                return tabTitles.length;
            }

            // A restored activity's pager finds the pages the fragment manager kept; the fields
            // take those, so a reselected tab refreshes the page on screen.
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                FontListFragment page = (FontListFragment) super.instantiateItem(container, position);
                if (position == 0) {
                    fontFragment = page;
                } else {
                    styleFragment = page;
                }
                return page;
            }
        };

        viewPager.setAdapter(adapter);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // setupWithViewPager rebuilds the tabs from the adapter, which gives no page titles, so
        // the custom views with title and icon are attached after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitles.length; i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
            {
                // The index tag is read back in onTabReselected to pick which page to refresh.
                tab.setTag(i);
                tab.setCustomView(createTabView(i));
            }
        }

        flipper.showNext();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                if ((Integer) tab.getTag() == 0)
                {
                    fontFragment.refresh();
                } else {
                    styleFragment.refresh();
                }
            }
        });
    }

    private void initViews()
    {
        // If createFromFile throws, for example for an absent extra or an unreadable file, the
        // exception is swallowed and fontTypeface stays null, which is then handed to every
        // sticker.
        String fontPath = getIntent().getStringExtra("EXTRA_TTF_PATH");
        try
        {
            fontTypeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
        }

        backButton = findViewById(2131231068);
        stickerContainer = findViewById(2131231448);

        backButton.setOnClickListener(this);

        saveButton = findViewById(2131230880);
        saveButton.setOnClickListener(this);

        addTextButton = findViewById(2131230858);
        addTextButton.setOnClickListener(this);

        flipper = findViewById(2131230846);
        imageView = findViewById(2131231098);
        // Zoom and scroll are off, so the image keeps the fit-to-screen placement that setImage
        // gives it.
        imageView.setScaleEnabled(false);
        imageView.setScrollEnabled(false);

        currentSticker = findViewById(2131231347);
        viewPager = findViewById(2131231439);
        tabLayout = findViewById(2131231440);

        flipper.setInAnimation(this, 2130771998);
        flipper.setOutAnimation(this, 2130772007);

        // The layout's sticker becomes entry 0 and starts as currentSticker with the default text.
        stickers = new ArrayList<>();

        stickers.add(currentSticker);

        currentSticker.setText(getString(2131689551));
        currentSticker.setTextColor(Color.BLACK);
        currentSticker.setTypeface(fontTypeface);
        currentSticker.setFocusable(true);
        currentSticker.setFocusableInTouchMode(true);
        editText = findViewById(2131230999);
        editPanel = findViewById(2131231071);
        editPanel.setOnClickListener(this);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if (currentSticker == null)
                {
                    return;
                }
                // The trimmed field text goes to currentSticker; an empty or all-space field puts
                // the default text back, so a sticker never shows blank.
                String s = editable.toString().trim();
                if (TextUtils.isEmpty(s))
                {
                    currentSticker.setText(getString(2131689551));
                }
                else
                {
                    currentSticker.setText(s);

                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        // One callback serves every sticker: add requests create a sticker, select and edit
        // requests change currentSticker or open the editor, and removal drops the sticker from
        // both the container and the list.
        stickerCallback = new TextStickerView.StickerCallback() {
            @Override
            public void onAddRequested()
            {
                addSticker();
            }

            @Override
            public void onSelected(TextStickerView sticker)
            {
                selectSticker(sticker);
            }

            @Override
            public void onRemoved(TextStickerView sticker)
            {
                stickerContainer.removeView(sticker);
                stickers.remove(sticker);
            }

            @Override
            public void onEditRequested(TextStickerView sticker)
            {
                editSticker(sticker);
            }
        };

        currentSticker.setEditText(editText);
        currentSticker.setOnClickCallBack(stickerCallback);
        KeyboardUtils.registerKeyboardListener(this, new KeyboardUtils.KeyboardListener() {

            @Override
            public void onKeyboardHeightChanged(int keyboardVisibleHeight)
            {
                // A visible keyboard needs nothing here; once its height drops to zero or below,
                // the field and its panel are hidden again.
                if (keyboardVisibleHeight > 0)
                {
                    return;
                }
                else
                {
                    editText.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                }

            }
        });
        imageView.setFlingListener(new ImageViewTouch.FlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // A fling faster than 1 on either axis hides the keyboard.
                if (Math.abs(velocityY) > 1 || Math.abs(velocityX) > 1)
                {
                    KeyboardUtils.hideKeyboard(editText);
                }
            }
        });
        setupTabs();
    }

    private View createTabView(int i)
    {
        View tabView = LayoutInflater.from(this).inflate(2131427428, null);
        TextView tabText = tabView.findViewById(2131231354);
        ImageView tabIcon = tabView.findViewById(2131231055);
        tabText.setText(tabTitles[i]);
        tabIcon.setImageResource(iconResIds[i]);
        return tabView;
    }

    /**
     * Makes the given sticker the TextWatcher's target, marks it selected and deselects every
     * other listed sticker.
     */
    private void selectSticker(TextStickerView selectedSticker)
    {
        this.currentSticker = selectedSticker;
        selectedSticker.select();
        for (TextStickerView sticker : stickers)
        {
            if (sticker != this.currentSticker)
            {
                sticker.deselect();
            }
        }
    }

    /**
     * Fills the field with the sticker's text without triggering the watcher, then shows the field
     * and panel and raises the keyboard.
     */
    private void editSticker(TextStickerView selectedSticker)
    {
        String text = selectedSticker.getText();

        editText.removeTextChangedListener(textWatcher);
        if (getString(2131689551).equals(text))
        {
            editText.setText("");
        }
        else
        {
            editText.setText(text);
        }
        editText.addTextChangedListener(textWatcher);

        editText.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // The cursor is moved to the end in a posted task, so it runs after the current text and
        // focus changes are handled.
        editText.post(new Runnable() {
            @Override
            public void run()
            {
                if (editText != null)
                {
                    Selection.setSelection(editText.getText(), editText.length());
                }
            }
        });
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * Ignores null and the bitmap already shown. Each accepted bitmap adds one to changeCount, the
     * first load included, so after it the back key asks before leaving until a save resets the
     * count.
     */
    public void setImage(Bitmap bitmap, boolean clearWorkingStack)
    {
        if (bitmap == null)
        {
            return;
        }

        if (this.bitmap != null && this.bitmap == bitmap)
        {
            return;
        }

        changeCount++;

        this.bitmap = bitmap;

        imageView.setImageBitmap(bitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    /**
     * Any earlier save task is cancelled before a new one starts with the current bitmap.
     */
    protected void saveImage()
    {
        if (saveTask != null)
        {
            saveTask.cancel(true);
        }
        saveTask = new SaveImageTask(this);
        saveTask.execute(new Bitmap[]{bitmap});
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    /**
     * Empty paths and the key already loaded are ignored; a running load is cancelled, so its
     * onPostExecute does not run and only the latest request reaches setImage.
     */
    public void loadImage(String path, int targetType)
    {
        if (TextUtils.isEmpty(path))
        {
            return;
        }

        if (path.equals(resourceKey))
        {
            DebugLog.debug("已选择了该资源，不再重复加载");
            return;
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
        loadTask = new BitmapLoadTask(targetType);
        loadTask.execute(path);
    }

    /**
     * Only a successful save opens ShareFontImgActivity, passing the Uri under EXTRA_IMG_URI.
     */
    protected void startShare(boolean success, Uri savedUri)
    {
        if (success)
        {
            Intent intent = new Intent(this, ShareFontImgActivity.class);
            intent.putExtra("EXTRA_IMG_URI", savedUri);
            startActivity(intent);
        }
    }

    public void resetChangeCount()
    {
        changeCount = 0;
    }

    /**
     * Number of images set since the last save; above zero, onBackPressed asks before finishing.
     */
    protected int changeCount = 0;

    @Override
    public void onBackPressed()
    {
        if (changeCount > 0)
        {
            // The dialog cannot be dismissed by touch or back. The negative button has no
            // listener, so it only closes the dialog and the user stays on the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(2131689546)
                    .setCancelable(false)
                    .setPositiveButton(2131689573, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
                    .setNegativeButton(2131689539, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The on-screen back button finishes at once, without the prompt onBackPressed shows;
        // tapping the edit panel only hides the keyboard.
        switch (v.getId())
        {
            case 2131231068:
                finish();
                overridePendingTransition(2130771997, 2130772007);
                break;

            case 2131230880:
                saveImage();
                break;

            case 2131231071:
                KeyboardUtils.hideActivityKeyboard(this);
                break;

            case 2131230858:
                addSticker();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Records an entry under MainActivity's simple name with the activation tracker.
        ActivationTracker.getInstance(context).addEntry(MainActivity.class.getSimpleName());

        setContentView(2131427358);

        // initViews must run first: measureImageView posts to imageView, which initViews assigns.
        initViews();

        measureImageView();

        // The storage permission group is requested; both outcomes are only logged, and nothing in
        // this class waits on the result.
        PermissionUtils.request(Manifest.permission_group.STORAGE)
                .callback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted()
            {
                DebugLog.debug("权限请求通过");
            }

            @Override
            public void onDenied()
            {
                DebugLog.debug("权限请求被拒绝");
            }
        }).start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Running load and save tasks are cancelled and dropped when the screen is destroyed.
        if(loadTask != null && !loadTask.isCancelled())
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        if(saveTask != null && !saveTask.isCancelled())
        {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
