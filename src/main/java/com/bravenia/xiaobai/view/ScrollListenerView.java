/*
 * Forwards every scroll change of the ScrollView to one optional listener, passing only the new
 * top offset and dropping the horizontal and old values.
 */
package com.bravenia.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports each new vertical scroll position to its listener. */
public class ScrollListenerView extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onscroll(int position);
    }

    public ScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the view's own scroll handling is done before the listener reacts;
        // with no listener set, scrolling just proceeds.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onscroll(t);
        }
    }
}
