/*
 * Static null-or-empty test covering strings, arrays, collections, maps and Android sparse arrays,
 * plus its negation.
 */
package com.example.commonlibrary.utils;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <p>描述: 判断是否是空的工具类</p>
 * <p>功能: 判断是否是空的工具类</p>
 */
public final class EmptyUtils {
    private EmptyUtils() {
        // Throwing here stops instances even when the private constructor is reached through
        // reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断是否为空
     */
    public static boolean isEmpty(Object obj) {
        // The checks run in order and the first match returns true. Any other non-null object
        // counts as non-empty, including a non-String CharSequence such as an empty StringBuilder.
        if (obj == null) {//空
            return true;
        } else if (obj instanceof String
                && obj.toString().length() == 0) {//字符串空
            return true;
        } else if (obj.getClass().isArray()
                && Array.getLength(obj) == 0) {//数组空
            return true;
        } else if (obj instanceof Collection
                && ((Collection) obj).isEmpty()) {//集合空
            return true;
        } else if (obj instanceof Map
                && ((Map) obj).isEmpty()) {//Map空
            return true;
        } else if (obj instanceof SparseArray
                && ((SparseArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseBooleanArray
                && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseIntArray
                && ((SparseIntArray) obj).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (obj instanceof SparseLongArray
                    && ((SparseLongArray) obj).size() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否不为空
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
