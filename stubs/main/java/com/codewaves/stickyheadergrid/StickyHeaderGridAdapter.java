/*
 * Stand-in for the StickyHeaderGrid library (com.codewaves.stickyheadergrid), which no registry
 * here serves: an adapter of sections, each a header row followed by its items. Positions are
 * laid out section by section; StickyHeaderGridLayoutManager lets a header span the whole row.
 */
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    /** The sections or their sizes changed: rebind everything. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += 1 + getSectionItemCount(s);
        }
        return count;
    }

    /** Whether the adapter position holds a section header. */
    public boolean isHeader(int position) {
        return locate(position)[1] < 0;
    }

    /** {section, offset in section} of an adapter position; offset -1 is the header. */
    int[] locate(int position) {
        int sections = getSectionCount();
        int start = 0;
        for (int s = 0; s < sections; s++) {
            int size = 1 + getSectionItemCount(s);
            if (position < start + size) {
                return new int[]{s, position - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // This stub always passes type 0, while the library takes header and item types from
            // its overridable getSectionHeaderViewType and getSectionItemViewType, which default
            // to 0.
            return onCreateHeaderViewHolder(parent, 0);
        }
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0]);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1]);
        }
    }
}
