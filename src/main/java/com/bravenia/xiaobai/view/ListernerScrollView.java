/*
 * Extends ScrollView so that one OnScrollListener hears the vertical offset both while touching
 * and after the finger lifts. Every touch event reports the current offset at once. On ACTION_UP a
 * Handler starts polling every 5 ms, and lastScrollY, which onTouchEvent and the handler share,
 * decides when the fling has settled and polling stops. The view also never scrolls by itself to
 * bring a focused child on screen.
 */
package com.bravenia.xiaobai.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ListernerScrollView继承自ScrollView用于监听滑动
 *
 */
public class ListernerScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    private int lastScrollY;//是用于记录ListernerScrollView最后一次的滑动距离
    /**
     * Each message compares the offset with lastScrollY. While the offset still changes, it stores
     * it and queues another message 5 ms later, so polling ends one tick after the view stops. The
     * listener is called on every tick, including the last unchanged one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int scrollY = ListernerScrollView.this.getScrollY();//获取当前滑动距离的Y值
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;//将当前的距离赋值给lastScrollY
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    /*
     * 重写构造函数
     */
    public ListernerScrollView(Context context) {
        this(context, null);
    }

    public ListernerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListernerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置滚动接口，用于回调主页面，监听滚动过程变化
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 重写onTouch事件监听
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Storing the offset here gives the polling started on ACTION_UP a current base to
            // compare against.
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 重写computeScrollDeltaToGetChildRectOnScreen方法，防止滑动顶端或底端ScrollView复位，
     * 方法内部无逻辑代码
     *
     * @param rect
     * @return
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning zero tells ScrollView that no scroll is needed when a child takes focus or
        // asks for its rectangle to be on screen.
        return 0;
    }


}
