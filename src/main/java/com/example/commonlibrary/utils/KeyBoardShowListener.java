/*
 * Detects the soft keyboard opening and closing by watching global layouts of an activity's root
 * content view and comparing the window's visible height with the full root height.
 * setKeyboardListener registers a layout listener that reports only changes in visibility. On
 * every layout it also refreshes needMovedistance, the number of pixels by which the gap exceeds
 * the estimated keyboard threshold, for callers that shift views.
 */
package com.example.commonlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 该类用来监听键盘是否显示，且键盘高度
 * 其中，主要通过变量needMovedistance来设置平移的高度
 */

public class KeyBoardShowListener {
    OnKeyboardVisibilityListener keyboardListener;
    public int needMovedistance;
    private Context ctx;

    public KeyBoardShowListener(Context ctx) {
        this.ctx = ctx;
    }

    public OnKeyboardVisibilityListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
        keyboardListener = listener;
        // The activity must already have its content view set, since this uses the first child of
        // android.R.id.content.
        final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect r = new Rect();
                    private final int DefaultKeyboardDP = 100;

                    // Lollipop includes button bar in the root. Add height of button bar (48dp) to the estimate
                    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
                    // Starts false, so a first layout with the keyboard hidden reports nothing.
                    private boolean wasOpened;

                    @Override
                    public void onGlobalLayout() {
                        final int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Gap between the root height and the visible frame. At density 3 the
                        // threshold is 148 dp, which is 444 px, so a 2000 px root with an 1100 px
                        // visible frame gives 900: the keyboard counts as shown and
                        // needMovedistance is 456.
                        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        boolean isShown = heightDiff >= estimatedKeyboardHeight;
                        // Updated on every layout, even when no callback fires, and it goes
                        // negative while the keyboard is hidden.
                        needMovedistance = heightDiff - estimatedKeyboardHeight;
                        if (isShown == wasOpened) {
                            Log.e("Keyboard state", "Ignoring global layout change...");
                        } else {
                            wasOpened = isShown;
                            listener.onVisibilityChanged(isShown);

                        }
                    }

                });
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
