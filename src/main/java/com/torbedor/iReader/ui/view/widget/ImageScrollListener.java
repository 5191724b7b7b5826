package com.torbedor.iReader.ui.view.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of an image list: passes the events on to the given listener and tells whether
 * images may load now. pauseOnScroll / pauseOnFling hold image loading while the list is dragged
 * or flung.
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {

    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;
    private final RecyclerView.OnScrollListener mListener;
    private boolean mPaused;

    public ImageScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener listener) {
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
        mListener = listener;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        mPaused = (newState == RecyclerView.SCROLL_STATE_DRAGGING && mPauseOnScroll)
                || (newState == RecyclerView.SCROLL_STATE_SETTLING && mPauseOnFling);
        if (mListener != null) {
            mListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mListener != null) {
            mListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
