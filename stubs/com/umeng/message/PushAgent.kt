// Stand-in for UMeng Push's com.umeng.message.PushAgent. There is no push server here: register
// answers failure; aliases (one per type) and the enabled switch are kept on the device and
// answered through their callbacks; the kept message handler gets the messages handed to
// receive(), as the SDK's push receiver would hand them.
package com.umeng.message

import android.app.NotificationManager
import android.content.Context
import com.umeng.message.entity.UMessage

class PushAgent private constructor() {
    private var handler: UmengMessageHandler? = null

    // The stand-in has no SDK log of its own to switch.
    fun setDebugMode(debug: Boolean) {}

    fun register(callback: IUmengRegisterCallback) = callback.onFailure(NO_SERVER, "no push server")

    fun setMessageHandler(handler: UmengMessageHandler) {
        this.handler = handler
    }

    val aliases = HashMap<String, String>()
    var enabled = false

    fun addExclusiveAlias(alias: String, type: String, callback: UTrack.ICallBack) {
        aliases[type] = alias
        callback.onMessage(true, alias)
    }

    fun removeAlias(alias: String, type: String, callback: UTrack.ICallBack) {
        if (aliases[type] == alias) aliases.remove(type)
        callback.onMessage(true, alias)
    }

    fun enable(callback: IUmengCallback) {
        enabled = true
        callback.onSuccess()
    }

    fun disable(callback: IUmengCallback) {
        enabled = false
        callback.onSuccess()
    }

    // What the SDK's push receiver does with an arriving message: a custom one goes to
    // dealWithCustomMessage, any other is shown as the notification that getNotification builds.
    fun receive(context: Context, msg: UMessage) {
        val handler = handler ?: return
        if (msg.display_type == "custom") {
            handler.dealWithCustomMessage(context, msg)
        } else {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(System.currentTimeMillis().toInt(), handler.getNotification(context, msg))
        }
    }

    companion object {
        private const val NO_SERVER = "-1"
        private val instance = PushAgent()

        fun getInstance(context: Context) = instance
    }
}
