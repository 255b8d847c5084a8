// Stand-in for UMeng Push's com.umeng.message.common.UmLog.
package com.umeng.message.common

import android.util.Log

object UmLog {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
