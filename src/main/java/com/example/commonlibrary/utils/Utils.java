package com.example.commonlibrary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

import com.example.commonlibrary.widget.MyAlertDialog;

public class Utils {
    /** A mainland mobile number: 11 digits starting 13x to 19x. */
    public static boolean isMobile(String input) {
        return input != null && input.matches("1[3-9]\\d{9}");
    }

    /** Shows a dialog without a title bar holding view; the caller sets it up and dismisses it. */
    public static MyAlertDialog showDialog(Context context, View view) {
        MyAlertDialog dialog = new MyAlertDialog(context, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static String[] getArrayList(Context context, int arrayId) {
        return context.getResources().getStringArray(arrayId);
    }
}
