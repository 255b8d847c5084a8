// Stand-in for com.aspsine.irecyclerview.OnRefreshListener: called when an IRecyclerView starts refreshing.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
