package com.meldavo.widget.scrollview;

import android.view.View;
import android.widget.AbsListView;

import com.meldavo.interfaces.FloatingMenuScrollListener;
import com.meldavo.interfaces.ScrollDirectionListener;
import com.meldavo.interfaces.ShortcutsScrollListener;

/**
 * Scroll listener of the lists in BaseFragment: it tells the floating menu and, in read mode,
 * the shortcuts bar to hide while the list scrolls down and to come back while it scrolls up,
 * and passes every call on to the screen's own scroll listener.
 */
public class ListViewScrollDetectorImpl implements AbsListView.OnScrollListener, ScrollDirectionListener {

    private AbsListView.OnScrollListener onScrollListener;
    private FloatingMenuScrollListener onFloatingMenuScrollListener;
    private ShortcutsScrollListener onShortcutsScrollListener;

    private int lastFirstVisibleItem;
    private int lastTop;

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnFloatingMenuScrollListener(FloatingMenuScrollListener listener) {
        this.onFloatingMenuScrollListener = listener;
    }

    public void setOnShortcutsScrollListener(ShortcutsScrollListener listener) {
        this.onShortcutsScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The direction comes from the first visible row and, within the same row, from its top edge.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        int top = firstChild == null ? 0 : firstChild.getTop();

        if (firstVisibleItem == lastFirstVisibleItem) {
            if (top < lastTop) {
                onScrollDown();
            } else if (top > lastTop) {
                onScrollUp();
            }
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            onScrollDown();
        } else {
            onScrollUp();
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollUp() {
        if (onFloatingMenuScrollListener != null) {
            onFloatingMenuScrollListener.onFloatingMenuShow();
        }
        if (onShortcutsScrollListener != null) {
            onShortcutsScrollListener.onShortcutsShow();
        }
    }

    @Override
    public void onScrollDown() {
        if (onFloatingMenuScrollListener != null) {
            onFloatingMenuScrollListener.onFloatingMenuHide();
        }
        if (onShortcutsScrollListener != null) {
            onShortcutsScrollListener.onShortcutsHide();
        }
    }
}
