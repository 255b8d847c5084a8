// Stand-in for RongCloud IMKit's io.rong.imkit.RongIM (chat SDK) with no server behind it:
// a non-empty token connects, and the customer-service chat opens the conversation screen
// that the app registers in its manifest (VIEW rong://<package>/conversation/...).
package io.rong.imkit

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import io.rong.imlib.model.CSCustomServiceInfo
import io.rong.imlib.model.UserInfo

class RongIM private constructor() {
    var currentUser: UserInfo? = null
        private set
    var attachesUserInfo = false
        private set

    fun setCurrentUserInfo(userInfo: UserInfo) {
        currentUser = userInfo
    }

    fun setMessageAttachedUserInfo(attached: Boolean) {
        attachesUserInfo = attached
    }

    fun startCustomerServiceChat(context: Context, id: String, title: String, info: CSCustomServiceInfo) {
        val uri = Uri.parse("rong://" + context.packageName).buildUpon()
                .appendPath("conversation").appendPath("customer_service")
                .appendQueryParameter("targetId", id).appendQueryParameter("title", title).build()
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
        intent.resolveActivity(context.packageManager)?.let { intent.component = it }
        context.startActivity(intent)
    }

    companion object {
        private val instance = RongIM()

        fun getInstance() = instance

        // No server to reach, so there is nothing to set up.
        fun init(context: Context) {}

        fun connect(token: String, callback: RongIMClient.ConnectCallback) {
            if (token.isEmpty()) {
                callback.onTokenIncorrect()
            } else {
                RongIMClient.getInstance().currentConnectionStatus = ConnectionStatus.CONNECTED
                // The stand-in knows the user only by the token.
                callback.onSuccess(token)
            }
        }
    }
}
