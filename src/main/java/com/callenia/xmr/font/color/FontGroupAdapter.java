/*
 * Feeds a two-level expandable list from a list of FontNode groups, each holding child nodes,
 * showing a name and a count on every row. Groups and children share one row layout and view
 * holder; group rows show an arrow chosen by expansion and child count, while child rows hide the
 * icon. setGroups keeps a reference to the caller's list, which every method reads on each call.
 * Positions past the end and a missing list yield null or zero.
 */
package com.callenia.xmr.font.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.FontNode;

import java.util.ArrayList;

public class FontGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Caches the three row views in the row's tag so recycled rows skip findViewById.
     */
    private static class ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }

    private Context context;

    private ArrayList<FontNode> groups;

    public FontGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(ArrayList<FontNode> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a missing list, an index past the end, a null group or a group with no
        // child list; e.g. childPosition 3 in a group of 3 children gives null.
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }

        FontNode group = groups.get(groupPosition);
        if (group == null ||
                group.children == null ||
                group.children.size() <= childPosition) {
            return null;
        }

        return group.children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are child positions, so they are unique only within one group; ExpandableListView
        // combines them with the group id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    2131427564, null);

            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            // Child rows reuse the group layout; INVISIBLE rather than GONE keeps the space the
            // icon takes in that layout.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.name = (TextView) convertView.findViewById(R.id.text);

            holder.count = (TextView) convertView
                    .findViewById(2131231179);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        FontNode child = (FontNode) getChild(groupPosition,
                childPosition);
        // A null child leaves the recycled row's previous text in place.
        if (child != null) {
            holder.name.setText(child.name);
            holder.count.setText(String.valueOf(child.count));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return 0;
        }

        FontNode group = groups.get(groupPosition);
        if (group == null) {
            return 0;
        }

        if (group.children != null) {
            return group.children.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        } else {
            return groups.get(groupPosition);
        }
    }

    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    2131427564, null);

            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.text);

            holder.count = (TextView) convertView
                    .findViewById(2131231179);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        FontNode group = (FontNode) getGroup(groupPosition);
        if (group != null) {
            // The count shows for every group; the arrow choice depends on whether the group has
            // children and, if so, on isExpanded.
            holder.count.setText(String.valueOf(group.count));
            // A group with an empty child list gets the blank arrow image whether or not it is
            // expanded.
            if (group.children.size() == 0) {
                // group without children shows the blank arrow
                holder.icon.setImageResource(2131165384);
                holder.name.setText(group.name);
            } else {
                holder.name.setText(group.name);
                // expanded / collapsed arrow
                holder.icon.setImageResource(isExpanded ?
                        2131165385
                        : 2131165381);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and clicked.
        return true;
    }

}
