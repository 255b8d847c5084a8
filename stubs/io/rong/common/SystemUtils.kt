// Stand-in for RongCloud's io.rong.common.SystemUtils (chat SDK): only what App calls.
package io.rong.common

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object SystemUtils {
    fun getCurrentProcessName(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: ""
    }
}
