package com.example.commonlibrary.utils;

public class RegexUtils {
    /** A valid password: 6 to 16 letters or digits. */
    public static boolean isPassword(String input) {
        return input != null && input.matches("[A-Za-z0-9]{6,16}");
    }
}
