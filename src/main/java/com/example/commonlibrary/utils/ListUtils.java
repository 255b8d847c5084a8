/*
 * Removes duplicate elements from a list in place.
 */
package com.example.commonlibrary.utils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 集合工具类
 *
 */

public class ListUtils {
    /**
     * 方法描述：去除数组中重复的数据源
     *
     * @param arlList  要去除重复的数据源
     */
    public static void removeDuplicate(ArrayList arlList) {
        // Uniqueness follows equals and hashCode. The list is refilled in HashSet iteration order,
        // so the original order is lost.
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
    }
}
