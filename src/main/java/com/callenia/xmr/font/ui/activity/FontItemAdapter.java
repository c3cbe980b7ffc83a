/*
 * Feeds a list view with TrackedName rows, each showing the entry's label and a separate action
 * text whose taps are reported by row position. setItems hands over the list as is, and getCount
 * treats a null list as empty, while the other accessors index the list directly and so need
 * setItems first. getView inflates a row once, keeps its two text views in a ViewHolder stored as
 * the view's tag, and on reuse only rebinds the text and position. The adapter is the click
 * listener for each action view and passes the stored position to the registered
 * OnItemClickListener.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.TrackedName;

import java.util.ArrayList;

public class FontItemAdapter extends BaseAdapter implements
        View.OnClickListener {
    /**
     * Stays null until setItems; getItem, getItemId and getFontAt index it without a check, so
     * they need a list set first.
     */
    private ArrayList<TrackedName> items = null;

    private Context context;

    public FontItemAdapter(Context context) {
        this.context = context;
    }

    public TrackedName getFontAt(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<TrackedName> items) {
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ?
                items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id field, not its position, so two rows can share an id if
        // their entries do.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.font_dlg_item, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.label);
            holder.actionView = (TextView) view.findViewById(R.id.action);
            // The listener is attached only when a row is first inflated; recycled rows keep it.
            holder.actionView.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TrackedName font = items.get(position);
        holder.font = font;
        holder.nameView.setText(font.label);
        // The position is rewritten on every bind because a recycled action view would otherwise
        // report the row it showed before.
        holder.actionView.setTag(position);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getTag() == null) {
            return;
        }
        // The tag is the Integer set in getView, unboxed back to the row position.
        int position = (int) view.getTag();
        if (this.listener != null) {
            this.listener.onItemClick(position);
        }
    }

    class ViewHolder {
        TrackedName font;
        TextView nameView;
        TextView actionView;
    }
}
