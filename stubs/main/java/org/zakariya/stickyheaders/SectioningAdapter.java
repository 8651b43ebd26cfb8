/*
 * Stand-in for SectioningAdapter of the sticky-headers library (org.zakariya.stickyheaders), which
 * no registry here serves: the members the app's schedule adapters use. It lays the sections out as
 * one flat list (each section's header, if it has one, then its items) in a plain RecyclerView.Adapter.
 * The app's sections have no footers, and footers are not laid out here.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    /** Overridden by the app's adapters (no footers); not consulted here. */
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        throw new UnsupportedOperationException("onCreateItemViewHolder not implemented");
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        throw new UnsupportedOperationException("onCreateHeaderViewHolder not implemented");
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    /** Call after any change of the sections or their items. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    /** {section, row kind, item index} of an adapter position. */
    private int[] locate(int position) {
        int sections = getNumberOfSections();
        int p = position;
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                if (p == 0) {
                    return new int[]{s, TYPE_HEADER, 0};
                }
                p--;
            }
            int items = getNumberOfItemsInSection(s);
            if (p < items) {
                return new int[]{s, TYPE_ITEM, p};
            }
            p -= items;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            count += getNumberOfItemsInSection(s);
            if (doesSectionHaveHeader(s)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] where = locate(position);
        switch (where[1]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, where[0], 0);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, where[0], where[2], 0);
                break;
        }
    }
}
