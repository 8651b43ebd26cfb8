/*
 * Watches vertical scrolling of a RecyclerView that uses a LinearLayoutManager and, once the
 * visible window reaches within THRESHOLD items of the end, posts one delayed refresh callback.
 * nearEnd makes it fire only on entering that zone, and refreshPending blocks further posts until
 * the owner calls onRefreshDone.
 */
package com.lordemex.notifications.list;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when the list is scrolled close to its end.
 */
class EndlessScrollListener extends RecyclerView.OnScrollListener {

    interface RefreshListener {
        void onRefresh();
    }

    // sensitivity to the near end of list state
    private static final int THRESHOLD = 5;
    private static final long THROTTLE_DELAY = 200L;
    private RefreshListener refreshListener;
    private boolean nearEnd = false;
    private boolean refreshPending;
    private int visibleItemCount;

    EndlessScrollListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {
        super.onScrolled(recyclerView, scrollX, scrollY);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Callbacks with no vertical movement are ignored, so layout passes that report zero
        // scroll never trigger a load.
        if (layoutManager != null && scrollY != 0) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            int lastCount = layoutManager.getChildCount();
            // The last nonzero child count is kept, so a moment with no attached children does not
            // reset the window size.
            if (lastCount > 0) {
                visibleItemCount = lastCount;
            }

            // Example: first visible 12, 8 children, 25 items gives current 20 and threshold 20,
            // so the refresh is posted; at first visible 10, current 18 stays below.
            int current = firstVisibleItem + visibleItemCount;
            int threshold = totalItemCount - THRESHOLD;

            if (current >= threshold && !nearEnd) {
                nearEnd = true;
                if (!refreshPending) {
                    refreshPending = true;
                    // The Handler binds to the calling thread's looper, so the refresh runs on the
                    // thread that delivered the scroll callback.
                    new Handler().postDelayed(this::dispatchRefresh, THROTTLE_DELAY);
                }
            } else if (current < threshold) {
                nearEnd = false;
            }
        }
    }

    private void dispatchRefresh() {
        refreshListener.onRefresh();
    }

    public void onRefreshDone() {
        refreshPending = false;
    }
}
