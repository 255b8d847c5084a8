/*
 * Checks whether an active network connection exists and can show a toast with the result. Both
 * methods need the ACCESS_NETWORK_STATE permission.
 */
package com.example.commonlibrary.utils;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.RequiresPermission;
import android.widget.Toast;

/**
 * 主要功能:检测网络情况，实现网络连接提示
 *
 */
public class NetUtils {
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static void init(Context context) {
        // Toasts need a thread with a Looper, normally the main thread.
        if (isNetworkConnected(context)) {
            Toast.makeText(context, "网络可用", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 此注解表示调用该方法需要的权限
     * permission后面紧跟的是要检测的权限关键字符串，可以一个，也可以多个
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkConnected(Context context) {

        if (context != null) {//判断上下文对象是否为空

            //1 获取系统服务管理器对象
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //2 获取系统连接管理器对象中对应的网络连接信息对象
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            //3 判断网络连接信息对象返回的结果是否为空，避免空指针异常
            if (netInfo != null) {
                // 有已连接的数据网络
                return netInfo.isConnected();//网络是否已连接

            }
        }
        // Reached when the context is null or there is no active network.
        return false;
    }


}
