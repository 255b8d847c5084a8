/*
 * Splits its height into 27 equal cells, one per letter, and maps a touch's y to a cell. The
 * touched index is the shared state: onTouchEvent sets it and redraws, onDraw highlights it, and
 * it also drives the optional show-text view and the listener.
 */
package com.bravenia.xiaobai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The index bar of the city list: "#" then A to Z down its height. Touching or sliding over a
 * letter reports it and shows it in the show-text view until the finger lifts.
 */
public class SidebarView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlidingListener onSlidingListener;
    private TextView showText;
    /**
     * -1 means no finger is down, so no letter is highlighted.
     */
    private int touched = -1;

    public interface OnSlidingListener {
        void onSliding(String str);
    }

    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowText(TextView showText) {
        this.showText = showText;
    }

    public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
        this.onSlidingListener = onSlidingListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.rgb(255, 143, 49) : Color.DKGRAY);
            // The baseline sits 80% down each cell, matching a text size of 80% of the cell, so
            // each letter stays inside its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. height 540 and y 100: 100 / 540 * 27 = 5, which is "E"; a y above or below the view
        // is clamped to "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (showText != null) {
                showText.setVisibility(INVISIBLE);
            }
        } else if (index != touched) {
            touched = index;
            if (showText != null) {
                showText.setText(LETTERS[index]);
                showText.setVisibility(VISIBLE);
            }
            if (onSlidingListener != null) {
                onSlidingListener.onSliding(LETTERS[index]);
            }
        }
        invalidate();
        // Consuming the down event keeps the move and up events coming to this view.
        return true;
    }
}
