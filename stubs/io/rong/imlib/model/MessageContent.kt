// Stand-in for RongCloud IMLib's io.rong.imlib.model.MessageContent (chat SDK): the sender's
// user info that a message carries, as JSON.
package io.rong.imlib.model

import org.json.JSONObject

class MessageContent(private val userInfo: UserInfo) {
    val jsonUserInfo: JSONObject
        get() = JSONObject().put("id", userInfo.userId).put("name", userInfo.name)
                .put("portrait", userInfo.portraitUri.toString())
}
