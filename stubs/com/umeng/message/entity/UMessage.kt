// Stand-in for UMeng Push's com.umeng.message.entity.UMessage: the fields App reads, plus
// display_type ("notification" or "custom"), which decides how PushAgent.receive hands it on.
package com.umeng.message.entity

class UMessage {
    var display_type = "notification"
    var custom: String? = null
    var title: String? = null
    var text: String? = null
    var ticker: String? = null
    var extra: Map<String, String> = emptyMap()
    var largeIcon: String? = null
    var img: String? = null

    fun isLargeIconFromInternet() = largeIcon?.startsWith("http") == true
}
