/*
 * Maps a cloud storage registration error code to a user-facing message.
 */
package com.example.commonlibrary.utils;

/**
 * 使用云端存储SDK的工具类
 */

public class LeanCloudUtil {
    public static String getRegisterErrorInfo(int code) {
        switch (code) {
            // Only code 214 gets a specific message; every other code gets the generic one.
            case 214:
                return "注册失败，此手机号已被注册";
            default:
                return "注册失败";
        }
    }

}
