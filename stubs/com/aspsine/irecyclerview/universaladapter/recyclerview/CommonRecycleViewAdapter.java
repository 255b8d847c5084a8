// Stand-in for com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter (the fork with the
// 3-argument convert): binds each item of mDatas into a row inflated from layoutId, through convert.
package com.aspsine.irecyclerview.universaladapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {
    protected Context mContext;
    public List<T> mDatas = new ArrayList<>();
    private final int layoutId;
    private final PageBean pageBean = new PageBean();

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        mContext = context;
        this.layoutId = layoutId;
    }

    /** Fills the row of the item at position (an index into mDatas). */
    public abstract void convert(ViewHolderHelper helper, T t, int position);

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderHelper(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper helper, int position) {
        convert(helper, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public int getSize() {
        return mDatas.size();
    }

    public T getData(int position) {
        return mDatas.get(position);
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public void add(T t) {
        mDatas.add(t);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        mDatas.clear();
        addAll(list);
    }

    public void replace(T oldT, T newT) {
        replaceAt(mDatas.indexOf(oldT), newT);
    }

    public void replaceAt(int position, T t) {
        mDatas.set(position, t);
        notifyItemChanged(position);
    }

    public void replaceAtNoRefresh(int position, T t) {
        mDatas.set(position, t);
    }

    public void remove(T t) {
        mDatas.remove(t);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /** Paging: rows per page, and the page to ask for (1 on a refresh, the next one on each load-more). */
    public static class PageBean {
        public boolean isRefresh = true;
        public int rows = 10;
        private int page = 1;

        public int getLoadPage() {
            return isRefresh ? (page = 1) : ++page;
        }
    }
}
