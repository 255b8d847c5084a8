package com.example.commonlibrary.utils;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for list adapters: inflates the row once, keeps itself in the row's tag and caches
 * the views looked up by id.
 */
public class ViewHolderUtil {
    public final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolderUtil(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /** Reuses the holder of a recycled row, else inflates layoutId into a new one. */
    public static ViewHolderUtil create(View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolderUtil) {
            return (ViewHolderUtil) convertView.getTag();
        }
        return new ViewHolderUtil(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }
}
