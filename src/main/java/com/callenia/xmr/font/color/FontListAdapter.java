/*
 * Adapts a list of fonts, with ad views mixed in, to a RecyclerView. setFonts copies the fonts,
 * and rebuildItems lays fonts and ads out in items, a flat row list in which each TrackedItem's
 * refCount doubles as the view type: 1 for a font row, 2 for an ad row. onCreateViewHolder and
 * onBindViewHolder switch on that type to inflate and fill the matching holder. Font previews come
 * from a DrawableLoader, and when it sends message 1 to the adapter's handler the whole list is
 * redrawn. Which details a font row shows is read from preference flags on every bind.
 */
package com.callenia.xmr.font.color;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.collector.DrawableLoader;
import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.entry.TrackedItem;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.util.AppUtils;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public interface FontItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Static, so the ad spacing and offset are shared by every instance of the adapter.
     */
    private static int adInterval = 20;
    private static int adPosition = 0;

    /**
     * Rows as shown, rebuilt from fonts and adViews by rebuildItems; every position the
     * RecyclerView passes in indexes this list.
     */
    private ArrayList<TrackedItem> items = new ArrayList<TrackedItem>();
    private ArrayList<FontItem> fonts = new ArrayList<FontItem>();
    private ArrayList<View> adViews = new ArrayList<View>();

    private FontItemClickListener clickListener;

    private DrawableLoader imageLoader = null;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter.
     */
    final ReloadHandler handler = new ReloadHandler();

    class ReloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 is the one the constructor registers with the loader; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    // interleave ad views into the font list every adInterval rows
    private void rebuildItems() {
        // Row i becomes an ad when i % adInterval equals adPosition and ads remain, otherwise the
        // next font. With 45 fonts, 2 ads, interval 20 and position 0, count is 47: rows 0 and 20
        // are ads and the other 45 rows are fonts in order. An ad whose slot lies past the last
        // row is left out, so with 3 fonts and 2 ads only row 0 holds an ad and items has 4 rows.
        items.clear();
        int count = fonts.size() + adViews.size();
        int index = 0;
        int aindex = 0;
        for(int i=0; i<count; i++) {
            if(i%adInterval == adPosition  && aindex < adViews.size()) {
                TrackedItem item = new TrackedItem();
                item.refCount = 2;
                item.payload = adViews.get(aindex);
                items.add(item);
                aindex += 1;
            }
            else if(index < fonts.size()){
                TrackedItem unit = new TrackedItem();
                unit.refCount = 1;
                unit.payload = fonts.get(index);
                items.add(unit);
                index += 1;
            }
        }
    }

    public TrackedItem getItem(int position) {
        // A position at or past the end gives null; a negative one throws from ArrayList.
        if(position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    public void setFonts(ArrayList<FontItem> newFonts) {
        // The caller's list is copied, not kept. Nothing is notified here, so the change shows on
        // the next notifyDataSetChanged.
        fonts.clear();
        fonts.addAll(newFonts);
        rebuildItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // rebuildItems sets refCount only to 1 or 2, so it serves directly as the view type.
        return items.get(position).refCount;
    }

    public void setClickListener(FontItemClickListener listener) {
        clickListener = listener;
    }

    public void moveItem(int startIndex, int endIndex) {
        // Both indices go to the loader's setRange; the adapter keeps no range of its own.
        imageLoader.setRange(startIndex, endIndex);
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public AdViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
        }

        public void bindAd(View view, int position) {
            // The container holds one ad at a time, so any earlier child is removed first.
            container.removeAllViews();

            ViewGroup parent  = (ViewGroup)view.getParent();
            // A View can have only one parent, and adding one still attached elsewhere throws
            // IllegalStateException, so it is detached from its old parent before being added
            // here.
            if(parent!=null){
                parent.removeView(view);
            }
            container.addView(view);
        }
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        TextView placeholderText;

        TextView sizeText;

        TextView countText;

        TextView languageText;

        public FontViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.iv_preview);
            placeholderText = (TextView) view.findViewById(R.id.tv_preview);

            sizeText = (TextView) view.findViewById(R.id.tv_size);
            countText = (TextView) view.findViewById(R.id.tv_count);

            languageText = (TextView) view.findViewById(R.id.tv_language);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout
                    // changes. Any exception here, including a NullPointerException when no
                    // listener was set, is caught and dropped.
                    try {
                        clickListener.onItemClick(v, getAdapterPosition());
                    }catch (Exception e){

                    }

                }
            });
        }

        public void bindFont(FontItem item, int pos) {
            //get corresponding preview
            //and update preview status
            Drawable preview = imageLoader.getDrawable(item.listPreview, pos);
            // With no drawable from the loader, the trimmed display name stands in for the preview
            // until a later notifyDataSetChanged binds the row again.
            if(preview != null) {
                previewImage.setImageDrawable(preview);
                previewImage.setVisibility(View.VISIBLE);
                placeholderText.setVisibility(View.GONE);
            }
            else {
                placeholderText.setVisibility(View.VISIBLE);
                placeholderText.setText(item.displayName.trim());
                previewImage.setVisibility(View.GONE);
            }

            // Bit 2 shows the size, 8 the download count and 0x10 the language. The default 2
            // shows only the size; a stored 26 (16+8+2) shows all three.
            int info = PrefUtils.getInt(context, "online_font_extra_info", 2);
            if((info&2) != 0) {
                sizeText.setText(AppUtils.formatSize(item.size));
                sizeText.setVisibility(View.VISIBLE);
            }
            else {
                sizeText.setVisibility(View.GONE);
            }

            if((info&8) != 0) {
                countText.setText(context.getString(2131689599, String.valueOf(item.downloadCount)));
                countText.setVisibility(View.VISIBLE);
            }
            else {
                countText.setVisibility(View.GONE);
            }

            if((info&0x10) != 0) {
                languageText.setText(context.getString(2131689601, item.language));
                languageText.setVisibility(View.VISIBLE);
            }
            else {
                languageText.setVisibility(View.GONE);
            }
        }
    }

    public FontListAdapter(Context c) {
        // Stored before any bind, because bindFont reads preferences and strings through it.
        context = c;
        imageLoader = new DrawableLoader(c);
        // Code 1 is the one ReloadHandler turns into notifyDataSetChanged.
        imageLoader.addListener(handler, 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackedItem item = getItem(position);
        int type  = getItemViewType(position);
        // Each cast matches the holder onCreateViewHolder built for the same view type.
        switch (type) {
            case 1:
                FontViewHolder fontViewHolder = (FontViewHolder) holder;
                fontViewHolder.bindFont((FontItem) item.payload, position);
                break;
            case 2:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindAd((View)item.payload, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the font row layout and type 2 the ad container; any other type yields
        // null.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(2131427434, parent, false);
                return new FontViewHolder(view);

            case 2:
                View adView = LayoutInflater.from(parent.getContext()).inflate(2131427438, parent, false);
                return new AdViewHolder(adView);

            default:
                return null;
        }
    }
}
