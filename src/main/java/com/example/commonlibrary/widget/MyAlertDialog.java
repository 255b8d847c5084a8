/*
 * Dialog subclass that only passes its context and theme resource ID to Dialog.
 */
package com.example.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;

public class MyAlertDialog extends Dialog {
    public MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
