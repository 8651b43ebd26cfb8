package com.lordemex.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks a list raises to its host for dragging, reordering and scrolling.
 */
public interface RecyclerActionListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onItemMoved();

    void onStopDrag();

    void onStartScrolling();

    void onStopScrolling();


}
