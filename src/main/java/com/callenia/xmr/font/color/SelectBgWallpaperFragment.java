/*
 * Lets the user choose a background from a horizontal strip of built-in drawables or, through the
 * first item, from the camera or gallery via a bottom sheet. A built-in pick calls
 * activity.loadImage with a drawable id and mode 2, while a picker result string goes in with mode
 * 3. The camera and gallery requests use codes 7 and 8, which onActivityResult matches to read the
 * right extra.
 */
package com.callenia.xmr.font.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.callenia.xmr.font.ui.widget.BaseRecyclerAdapter;
import com.callenia.xmr.font.ui.widget.RecyclerViewHolder;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.DebugLog;
import com.callenia.xmr.font.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import lib.photo.picker.core.PhotoPickerNav;
import lib.photo.picker.core.config.CameraConfig;
import lib.photo.picker.core.config.ListConfig;

public class SelectBgWallpaperFragment extends BaseFontFragment {


    public static SelectBgWallpaperFragment newInstance() {
        return new SelectBgWallpaperFragment();
    }


    // Bottom sheet
    private BottomSheetDialog bottomSheet;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored. An OK result for any request code other than 7 or 8 throws.
        if (resultCode == Activity.RESULT_OK) {
            String result = null;
            switch (requestCode) {
                case 7:
                    result = data.getStringExtra("result");
                    break;
                case 8:
                    ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("result");
                    // The gallery returns a list; multiSelect is off, so only the first entry is
                    // used.
                    result = stringArrayListExtra.get(0);

                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + requestCode);
            }
            activity.loadImage(result, 3);
        }
    }


    private void showPickerSheet() {
        // Built only once; later calls just show the same sheet again.
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(activity);

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View bottomSheetView = layoutInflater.inflate(2131427401, null, false);

            bottomSheetView.findViewById(2131230884).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.request("android.permission-group.CAMERA").callback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openCamera();
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).start();
                    // The sheet closes right after the request starts, whatever the outcome.
                    // onDenied does nothing, so a refusal simply leaves no picker open.
                    AppUtils.dismissSafely(bottomSheet);
                }
            });

            bottomSheetView.findViewById(2131230857).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.request("android.permission-group.STORAGE").callback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openGallery();
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).start();
                    AppUtils.dismissSafely(bottomSheet);
                }
            });

            bottomSheetView.findViewById(2131230859).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel option only closes the sheet.
                    AppUtils.dismissSafely(bottomSheet);
                }
            });

            bottomSheet.setContentView(bottomSheetView);
            bottomSheet.setCancelable(true);
            bottomSheet.setCanceledOnTouchOutside(true);
        }
        bottomSheet.show();
    }

    private void openCamera() {
        CameraConfig isCameraConfig =
                new CameraConfig.Builder()
                        .needCrop(false)
                        .build();

        // Request code 7 is the camera branch in onActivityResult.
        PhotoPickerNav
                .getInstance()
                .toCamera(this, isCameraConfig, 7);
    }

    private void openGallery() {
        // Single selection with no camera tile, no video and no preview. The fixed title and
        // colors style the picker screen.
        ListConfig pickConfig = new ListConfig.Builder()
                .multiSelect(false)
                .showCamera(false)
                .titleBgColor(-16776961)
                .title("选择图片")
                .confirmTextColor(0xff000000)
                .confirmBgColor(-1)
                .supportVideo(false)
                .showPreview(false)
                .singleCropMode(1)
                .build();

        // Request code 8 is the list branch in onActivityResult, which reads an ArrayList.
        PhotoPickerNav
                .getInstance()
                .toList(this, pickConfig, 8);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427420, container, false);
        RecyclerView mRecyclerView = view.findViewById(2131231222);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        List<String> list = new ArrayList<>();
        list.add("bg_icon0");
        list.add("bg_icon1");
        list.add("bg_icon2");
        list.add("bg_icon3");
        list.add("bg_icon4");

        // Each name is resolved to a drawable at bind time through getIdentifier, so item 0 shows
        // bg_icon0 like every other item.
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(getContext(), list, 2131427435) {

            @Override
            public void bindItem(RecyclerViewHolder holder, String mItem, int position) {
                TextView btnThemes = (TextView) holder.getView(2131231397);
                int drawableId = getResources().getIdentifier(mItem, "drawable", activity.getPackageName());
                btnThemes.setBackgroundResource(drawableId);
            }

        };


        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, RecyclerViewHolder view, int position) {
                String bgName = "";
                // the first item opens the camera / album picker
                if (position != 0) {

                    bgName = adapter.getItem(position);
                    // The chosen background is looked up under the "res_" prefix, so "bg_icon2"
                    // becomes "res_bg_icon2". getIdentifier returns 0 for a missing name, and the
                    // id is passed as a decimal string.
                    int drawableId = getResources().getIdentifier("res_" + bgName, "drawable", activity.getPackageName());
                    activity.loadImage("" + drawableId, 2);

                } else {
                    showPickerSheet();
                }
                DebugLog.debugWithTag("bg", "bg_drawable_name::" + bgName);

            }
        });

        // The spacing is AppUtils.dp2px applied to 11 for this activity.
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(AppUtils.dp2px(activity, 11f));
        mRecyclerView.addItemDecoration(spacingDecoration);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Adds horizontal gaps between strip items.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);

            // With spacing s, the first item gets 2s on its left and every item gets s on its
            // right. The strip therefore opens with a wider gap, and neighbours sit s apart.
            if (pos == 0) {
                outRect.left = spacing * 2;
            }

            outRect.right = spacing;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debugWithTag("SelectBgWallpaperFragment", "onResume");
    }


    /**
     * Has no body; calling it changes nothing.
     */
    public void reset() {

    }
}
