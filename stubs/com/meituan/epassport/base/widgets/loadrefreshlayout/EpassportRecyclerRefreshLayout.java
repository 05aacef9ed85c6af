// Stand-in for the EPassport SDK's pull-to-refresh list: a SwipeRefreshLayout that also asks for the next page when its list is scrolled to the end.
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EpassportRecyclerRefreshLayout extends SwipeRefreshLayout {

    private OnLoadListener onLoadListener;
    private boolean loadEnable = true;
    private boolean loading;
    private boolean noMore;
    private RecyclerView recyclerView;

    public EpassportRecyclerRefreshLayout(Context context) {
        super(context);
    }

    public EpassportRecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        if (dy > 0 && !view.canScrollVertically(1)) {
                            load();
                        }
                    }
                });
            }
        }
    }

    private void load() {
        if (loadEnable && !loading && !noMore && !isRefreshing() && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        if (loadEnable) {
            noMore = false;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** There is no further page; loading stops until it is enabled again. */
    public void setNoMore() {
        noMore = true;
        loading = false;
    }
}
