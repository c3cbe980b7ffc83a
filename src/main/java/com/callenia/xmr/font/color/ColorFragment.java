/*
 * Shows a horizontal strip of colour swatches that either set the current sticker's text colour
 * (edit type 1) or load a colour image into the activity (edit type 2). The first swatch draws a
 * wheel background and, when tapped, opens a bottom-sheet colour picker; the picker is built on
 * first use and then reused. The picker's listener applies colours the same way swatch clicks do.
 * onCreateView must run first, because it reads editType from the arguments.
 */
package com.callenia.xmr.font.color;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callenia.xmr.font.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.callenia.xmr.font.InitApp;
import com.callenia.xmr.font.imgedit.ColorPanelBase;
import com.callenia.xmr.font.imgedit.ColorPickerView;
import com.callenia.xmr.font.ui.widget.BaseRecyclerAdapter;
import com.callenia.xmr.font.ui.widget.RecyclerViewHolder;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ColorFragment extends BaseFontFragment {

    /**
     * 1 recolours the current sticker's text and 2 loads a colour image; any other value makes
     * both colour handlers do nothing. It stays 0 when the fragment has no arguments.
     */
    private int editType;

    /**
     * Last colour applied, as an ARGB int; both the picker listener and swatch clicks write it.
     */
    private int selectedColor;
    private ColorPanelHolder holder;


    /**
     * The edit type goes into the arguments bundle under "EDIT_TYPE", which onCreateView reads
     * back.
     */
    public static ColorFragment newInstance(int editType) {
        ColorFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        args.putInt("EDIT_TYPE", editType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created on the first showColorDialog call, reused after that, and dismissed in onDestroy.
     */
    private BottomSheetDialog colorDialog;

    private void showColorDialog() {
        if (colorDialog == null) {
            @SuppressLint("InflateParams")
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_color_picker, null, false);
            View panel = v.findViewById(R.id.panel_touch_view);
            ColorPickerView colorPickerView = v.findViewById(R.id.color_picker_view);
            // All three sizes are given in dp and converted to pixels for the current screen
            // density.
            colorPickerView.setPanelSpacing(AppUtils.dp2px(activity, 35.0F));
            colorPickerView.setAlphaPanelWidth(AppUtils.dp2px(activity, 8.0F));
            colorPickerView.setHuePanelWidth(AppUtils.dp2px(activity, 8.0F));
            colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    DebugLog.debugWithTag("color_dialog", "color:" + color);
                    selectedColor = color;
                    if (editType == 1) {
                        activity.currentSticker.setTextColor(color);
                    } else if (editType == 2) {
                        // The colour is passed as the decimal string of its int, so opaque red
                        // 0xFFFF0000 becomes "-65536".
                        activity.loadImage("" + color, 1);
                    }
                }
            });

            colorDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
            colorDialog.setContentView(v);
            BottomSheetBehavior<?> behavior = colorDialog.getBehavior();

            // Keeps the sheet non-draggable once it settles expanded or collapsed; when it is
            // swiped hidden, it also dismisses the dialog so a later show starts it again.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    DebugLog.debugWithTag("color_dialog", "onStateChanged:" + newState);
                    if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        behavior.setDraggable(false);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        behavior.setDraggable(false);
                        AppUtils.dismissSafely(colorDialog);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            // Dragging is allowed only while a finger is down on this panel, so a swipe elsewhere,
            // such as on the picker, does not move the sheet. Returning true consumes every event
            // on the panel.
            panel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            behavior.setDraggable(true);
                            DebugLog.debugWithTag("color_dialog", "ACTION_DOWN");
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            behavior.setDraggable(false);
                            DebugLog.debugWithTag("color_dialog", "ACTION_UP");
                            break;
                        }
                    }
                    return true;
                }
            });
            colorDialog.setCancelable(true);
            // The sheet starts non-draggable; only the panel's ACTION_DOWN turns dragging on.
            behavior.setDraggable(false);
            colorDialog.setCanceledOnTouchOutside(true);
        }
        colorDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            editType = bundle.getInt("EDIT_TYPE");
        }
        View root = inflater.inflate(R.layout.fragment_recycle_list, container, false);
        RecyclerView colorRecyclerView = root.findViewById(R.id.recycler_view);
        // The swatches run in a single horizontal row.
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        //自定义的颜色列表
        List<Integer> colors = new ArrayList<>();


                    // The entry at position 0 is never used as a colour: bindItem draws the wheel
                    // for it and a click opens the picker. Every later entry is a colour resource
                    // id that is resolved through ContextCompat.getColor.
                    colors.add(Color.WHITE);
                    colors.add(R.color.white);
                    colors.add(R.color.black);
                    colors.add(2131034175);
                    colors.add(2131034172);
                    colors.add(2131034174);
                    colors.add(2131034166);
                    colors.add(2131034167);

        final BaseRecyclerAdapter<Integer> adapter = new BaseRecyclerAdapter<Integer>(getContext(), colors, R.layout.item_color) {
            @Override
            public void bindItem(RecyclerViewHolder holder, Integer data, int position) {
                TextView colorTV = (TextView) holder.getView(R.id.text_color);
                if (position == 0) {
                    colorTV.setBackgroundResource(R.drawable.wheel_bg);
                } else {
                    // The oval's drawable state is shared by every caller, so each swatch takes
                    // its own copy before it is coloured.
                    GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.oval).mutate();
                    drawable.setColor(ContextCompat.getColor(activity, data));
                    // From API 16 the swatch is the tinted oval; below that, the colour resource
                    // itself becomes the background, without the oval shape.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        colorTV.setBackground(drawable);
                    } else {
                        colorTV.setBackgroundResource(data);
                    }
                }
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, RecyclerViewHolder holder, int position) {
                // Puts the default text on the sticker if its text is empty, before any colour is
                // applied.
                readTextOrDefault();
                // Stays 0 when the wheel is tapped, so the log line then shows data:0.
                int data = 0;
                if (position == 0) {
                    showColorDialog();
                } else {
                    Integer colorId = adapter.getItem(position);
                    if (colorId == null) return;
                    data = colorId;
                    // The resource id is resolved with the application context, not the activity.
                    selectedColor = ContextCompat.getColor(InitApp.getContext(), data);
                    if (editType == 1) {
                        activity.currentSticker.setTextColor(selectedColor);
                    } else if (editType == 2) {
                        activity.loadImage("" + selectedColor, 1);
                    }
                }
                DebugLog.debugWithTag("color", "data:" + data);
            }
        });
        colorRecyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dp2px(activity, 11.0F)));
        colorRecyclerView.setAdapter(adapter);




        return root;
    }

    /**
     * Gives each item a right gap of spacing and gives the first item a doubled left gap. For
     * example, 11dp at density 2 is 22px, so the first swatch gets 44px on the left and every
     * swatch gets 22px on the right.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // getChildAdapterPosition can return NO_POSITION (-1) for a view being removed; such a
            // view gets only the right offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing * 2;
            }
            outRect.right = spacing;

        }

    }

    /**
     * Returns the text as it was read, so the result is still empty or null even after the default
     * text has been set on the sticker.
     */
    private String readTextOrDefault() {
        String text = activity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            activity.currentSticker.setText(getString(R.string.default_text));
        }
        return text;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the picker dialog so it does not outlive the fragment.
        AppUtils.dismissSafely(colorDialog);
        if (holder != null) {
            // holder is never assigned, so this branch does not run
            throw null;
        }
    }

    @Override
    public void updatePreview() {
        // Redraws the preview from the activity's current bitmap. For text edits, the log call
        // also fills in the default text through readTextOrDefault.
        activity.imageView.setImageBitmap(activity.getBitmap());
        if (editType == 1) {
            DebugLog.debug("onTabSelected文字 颜色：" + readTextOrDefault());
        }
    }

    /**
     * Passes null to ColorPanelBase as its only constructor argument.
     */
    private final class ColorPanelHolder extends ColorPanelBase {
        protected ColorPanelHolder() {
            super(null);
        }
    }
}
