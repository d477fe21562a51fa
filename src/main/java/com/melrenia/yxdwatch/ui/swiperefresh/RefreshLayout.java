/*
 * Adds load-more to pull-to-refresh. attachListView must be called first, because setLoading and
 * the scroll callback use its list and footer. When scrolling stops on the last row and neither a
 * refresh nor a load is running, it shows the footer and calls the listener. The caller ends the
 * load with setLoading(false).
 */
package com.melrenia.yxdwatch.ui.swiperefresh;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，并在列表滑到底部时上拉加载更多（加载时显示底部 footer）
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView listView;
    private View footerView;
    private OnLoadListener onLoadListener;
    private boolean loading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 关联列表与加载更多时显示的 footer 布局 */
    public void attachListView(Activity activity, ListView listView, int footerLayoutId) {
        this.listView = listView;
        // Inflated with no parent, so the footer has no layout params until it is added to the
        // list.
        this.footerView = View.inflate(activity, footerLayoutId, null);
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** 加载中显示 footer（列表条数因此多一条），加载结束移除 */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // The footer counts as a list item, so getCount grows by one while loading.
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /** 用户滑动停在列表底部时加载更多 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The loading flag blocks repeat triggers while the footer is shown. Requiring getCount()
        // > 0 skips empty lists, where a last visible position of -1 would equal getCount() - 1.
        if (scrollState == SCROLL_STATE_IDLE && !loading && !isRefreshing() && onLoadListener != null
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
