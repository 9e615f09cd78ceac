package com.quamelia.mp3musicplayer.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore, then loadPage with the next page number, once each time the user scrolls to the
 * end of a list whose size has changed since the last call.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int loadedItemCount = 0;
    private int currentPage = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (dy > 0 && itemCount != loadedItemCount && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            loadedItemCount = itemCount;
            onLoadMore();
            loadPage(++currentPage);
        }
    }

    public abstract void onLoadMore();

    public abstract void loadPage(int current_page);
}
