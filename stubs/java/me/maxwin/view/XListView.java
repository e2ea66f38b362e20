/*
 * Stand-in for maxwin's XListView (pull to refresh, load more), which no registry serves.
 * No header or footer views: refresh() and loadMore() stand for the user's pulls.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullLoadEnable, refreshing, loadingMore;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /**
     * Only stores the text, unlike maxwin's XListView, which shows it in the header's time view.
     */
    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    /** The user pulls the list down: starts a refresh unless one is running. */
    public void refresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    /** The user pulls the list up: loads more if enabled and none is running. */
    public void loadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
