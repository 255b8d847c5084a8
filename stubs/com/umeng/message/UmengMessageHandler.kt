// Stand-in for UMeng Push's com.umeng.message.UmengMessageHandler: what App overrides and calls.
package com.umeng.message

import android.app.Notification
import android.content.Context
import com.umeng.message.entity.UMessage

abstract class UmengMessageHandler {
    abstract fun getNotification(context: Context, msg: UMessage): Notification

    abstract fun dealWithCustomMessage(context: Context, msg: UMessage)

    fun getSmallIconId(context: Context, msg: UMessage) = context.applicationInfo.icon
}
