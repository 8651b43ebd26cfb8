package com.lordemex.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks a list raises to its host for dragging, paging, refresh, retry and clearing.
 */
public interface RecyclerActionListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onLoadMore();

    void onRefresh();

    void onRetry();

    void onClearItems();


}
