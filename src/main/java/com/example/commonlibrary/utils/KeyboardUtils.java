package com.example.commonlibrary.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Focuses the field and opens the soft keyboard on it. */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        imm(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** For a screen just opening: the field can take the keyboard only once its window is up. */
    public static void showDelayedKeyboard(final Context context, final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, editText);
            }
        }, 300);
    }
}
