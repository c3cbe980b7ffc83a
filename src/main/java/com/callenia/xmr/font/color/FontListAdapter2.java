/*
 * Lists ApkFontEntry items, drawing each label in the font's own typeface and, depending on a
 * stored preference, its file size and last-modified time. setFonts stores the caller's list, and
 * getView reads the preference for every row it binds, so a changed setting shows as rows are
 * bound again.
 */
package com.callenia.xmr.font.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FontListAdapter2 extends BaseAdapter {

    private ArrayList<ApkFontEntry> fonts = null;
    private Context context;

    public FontListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Bounds-checked lookup: null when no list is set or the position is at or past the end, e.g.
     * position 5 of 5 entries.
     */
    public ApkFontEntry getFont(int position) {
        if (fonts == null) {
            return null;
        } else if (position >= fonts.size()) {
            return null;
        } else {
            return fonts.get(position);
        }
    }

    public void setFonts(ArrayList<ApkFontEntry> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return null != fonts ? fonts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each entry's id field rather than its position.
        return fonts.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(2131427433, null);

            holder = new FontViewHolder();
            holder.nameView = (TextView) convertView.findViewById(2131230990);
            holder.sizeView = (TextView) convertView.findViewById(2131230996);
            holder.dateView = (TextView) convertView.findViewById(2131230997);
            holder.extraView = (TextView) convertView.findViewById(2131230992);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        ApkFontEntry font = fonts.get(position);
        holder.font = font;
        // If loading the typeface throws, the name keeps the view's current typeface and the row
        // still renders.
        try {
            holder.nameView.setTypeface(font.loadTypeface());
        } catch (Exception e) {
            // do nothing
        }
        holder.nameView.setText(font.label);
        // bit flags: 2 = show size, 4 = show date
        int extra = PrefUtils.getInt(context,
                "local_font_extra_info", 2);
        if ((extra & 2) != 0) {
            holder.sizeView.setText(AppUtils.formatSize(font.size));
            holder.sizeView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.GONE);
        }

        if ((extra & 4) != 0) {
            // A new formatter per row, using the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.dateView.setText(sdf.format(font.lastModified));
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class FontViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView extraView;
        TextView dateView;

        ApkFontEntry font;
    }

}
