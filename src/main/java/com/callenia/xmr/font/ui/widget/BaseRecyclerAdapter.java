/*
 * Shows the list passed in, kept as given: each row is inflated from the one itemLayout, filled by
 * the subclass's bindItem, and wired to report clicks to the ItemClickListener. Changes to that
 * list must be followed by the adapter's notify calls.
 */
package com.callenia.xmr.font.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list of items shown with one row layout; subclasses fill a row in bindItem. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, RecyclerViewHolder holder, int position);
    }

    private final Context context;
    private final List<T> items;
    private final int itemLayout;
    private ItemClickListener listener;
    /**
     * Set on attachment and handed to click listeners. It is null before the adapter is attached.
     */
    private RecyclerView parent;

    public BaseRecyclerAdapter(Context context, List<T> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        parent = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while group still
        // supplies the layout params.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(itemLayout, group, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
        // Each bind sets a new handler, replacing the one left from the row's previous item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Uses the position at click time, so moved rows report their current index. It
                // can be NO_POSITION (−1) during updates.
                listener.onItemClick(parent, holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
