/*
 * Formats a double without a trailing .0 when it holds a whole number.
 */
package com.example.commonlibrary.utils;

public class DoubleUtil {
    public static String  Trans(double num) {
        String value;
        double temp = Math.round(num); // 四舍五入
        // Whole values print as a long, so 3.0 gives 3, while 3.5 keeps its decimal form.
        if (temp - num == 0) {
            value = (long) num + "";
        } else {
            value = num + "";
        }
        return value;
    }
}
