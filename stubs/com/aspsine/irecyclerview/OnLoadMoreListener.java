// Stand-in for com.aspsine.irecyclerview.OnLoadMoreListener: called when an IRecyclerView is scrolled to its load-more footer.
package com.aspsine.irecyclerview;

import android.view.View;

public interface OnLoadMoreListener {
    void onLoadMore(View loadMoreView);
}
