/*
 * Shows a full-width delete confirmation popup at the top of an activity's content view and
 * reports a delete tap through a callback the caller supplies. The popup and the callback sit in
 * static fields shared by every caller; each call replaces the callback, and dismissing the popup
 * clears both, so the next call builds a fresh popup. Tapping the delete button runs the callback
 * and then dismisses the popup, while the blank area and the cancel button only dismiss it.
 */
package com.bravenia.xiaobai.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravenia.xiaobai.R;

public class PopWindowUtil {
    static DelInterface delInterface;
    static PopupWindow popupWindow;

    public PopWindowUtil() {
    }

    public static void showDelPop(DelInterface ndelInterface, final Activity activity) {
        // Assigned before the null check so that a reused popup's delete button calls the newest
        // callback, since its click handler reads this static field at click time.
        PopWindowUtil.delInterface = ndelInterface;
        // The popup and its view are built with the activity passed in, and reused on later calls
        // until the popup is dismissed.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(false);
            // Focusable, so the popup takes touch and key input while it is shown.
            popupWindow.setFocusable(true);

            View contentView = View.inflate(activity, R.layout.del_board, null);
            contentView.findViewById(R.id.del_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, because the dismiss listener sets
                    // delInterface to null.
                    delInterface.del();
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.del_blank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.del_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setContentView(contentView);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    delInterface = null;
                }
            });
        }

        popupWindow.showAtLocation(activity.getWindow().<View>findViewById(android.R.id.content), Gravity.TOP, 0, 0);
    }

    public interface DelInterface {
        void del();
    }
}
