/*
 * Stand-in for StickyHeaderLayoutManager of the sticky-headers library (org.zakariya.stickyheaders),
 * which no registry here serves: the no-argument constructor the schedule screens call. It lays the
 * rows of a SectioningAdapter out as one vertical list; a section's header scrolls with its rows
 * rather than staying pinned at the top.
 */
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library class, which extends RecyclerView.LayoutManager directly, this inherits
 * LinearLayoutManager.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no reference to the context it is given; the list is vertical.
        super(null, RecyclerView.VERTICAL, false);
    }
}
