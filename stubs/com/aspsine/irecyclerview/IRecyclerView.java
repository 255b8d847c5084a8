// Stand-in for com.aspsine.irecyclerview.IRecyclerView: a RecyclerView that wraps the app's adapter in a refresh
// header row, a row of header views, a row of footer views and a load-more footer row (adapter positions of the
// items start at 2). setRefreshing(true), or pulling down at the top, calls the refresh listener; scrolling to the
// load-more footer calls the load-more listener while load-more is enabled, not refreshing and its status is GONE.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.widget.LoadMoreFooterView;

public class IRecyclerView extends RecyclerView {
    private final LinearLayout refreshHeader, headers, footers;
    private final TextView refreshText;
    private final LoadMoreFooterView loadMoreFooter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loadMoreEnabled;
    private float downY;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = row(context);
        headers = row(context);
        footers = row(context);
        loadMoreFooter = new LoadMoreFooterView(context);
        refreshText = new LoadMoreFooterView(context);
        refreshText.setText("刷新中…");
        refreshText.setVisibility(GONE);
        refreshHeader.addView(refreshText);
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        refreshText.setVisibility(refreshing ? VISIBLE : GONE);
        if (start && refreshListener != null) refreshListener.onRefresh();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isRefreh() {
        return refreshing;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreStatus(LoadMoreFooterView.Status status) {
        loadMoreFooter.setStatus(status);
    }

    public LoadMoreFooterView.Status getLoadMoreStatus() {
        return loadMoreFooter.getStatus();
    }

    public void addHeaderView(View view) {
        headers.addView(view);
    }

    public void addFooterView(View view) {
        footers.addView(view);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new Wrapper(adapter));
    }

    /**
     * The pull is judged only from press to release. A release more than a fifth of the list's
     * height below the press, with the list at its top, starts a refresh, and nothing moves while
     * the finger drags. In the library, by contrast, the refresh header follows the pull and
     * refreshes on release once pulled far enough.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        else if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getY() - downY > getHeight() / 5f && atTop()) setRefreshing(true);
        return super.dispatchTouchEvent(e);
    }

    // At the top while the refresh header row (position 0) is laid out first and not scrolled off (with empty header rows,
    // canScrollVertically(-1) would still say the list can scroll up).
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        if (dy > 0) loadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) loadMore();
    }

    private void loadMore() {
        if (loadMoreEnabled && !refreshing && loadMoreListener != null && loadMoreFooter.getParent() != null
                && loadMoreFooter.getStatus() == LoadMoreFooterView.Status.GONE) {
            loadMoreListener.onLoadMore(loadMoreFooter);
        }
    }

    private class Wrapper extends Adapter<ViewHolder> {
        private final Adapter inner;

        Wrapper(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 2, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 2, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 2, count);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 4;
        }

        @Override
        public int getItemViewType(int position) {
            int n = inner.getItemCount();
            if (position < 2) return Integer.MIN_VALUE + position;
            if (position >= n + 2) return Integer.MAX_VALUE - 1 + position - n - 2;
            return inner.getItemViewType(position - 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = viewType == Integer.MIN_VALUE ? refreshHeader : viewType == Integer.MIN_VALUE + 1 ? headers
                    : viewType == Integer.MAX_VALUE - 1 ? footers : viewType == Integer.MAX_VALUE ? loadMoreFooter : null;
            if (row == null) return inner.onCreateViewHolder(parent, viewType);
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(true);
                row.setLayoutParams(lp);
            } else {
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(row) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= 2 && position < inner.getItemCount() + 2) inner.onBindViewHolder(holder, position - 2);
        }
    }
}
