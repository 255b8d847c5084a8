/*
 * Scrolls a ScrollView fully to its bottom or top on a later turn of the current thread's message
 * loop.
 */
package com.example.commonlibrary.utils;

import android.os.Handler;
import android.widget.ScrollView;

/**
 * 主要功能:实现scrollview滚动
 *
 */
public class ScrollViewUtil {

    /**
     * 功能：移动到底部
     */
    public static void scrollToBottom(final ScrollView scrollView) {
        // new Handler() binds to the calling thread's Looper, so call this from the main thread.
        // Posting defers the scroll until messages already queued on that loop have run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * 置顶
     */
    public static void scrollToTop(final ScrollView scrollView) {
        // Same deferral as scrollToBottom, using FOCUS_UP to reach the top.
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);

            }
        });
    }

}
