package com.example.commonlibrary.utils;

import android.content.Context;
import android.content.res.Resources;

public class BarUtils {
    /** Height in px of the system status bar, 0 when the platform names none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
