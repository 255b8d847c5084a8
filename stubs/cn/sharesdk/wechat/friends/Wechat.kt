// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat: the platform's name.
package cn.sharesdk.wechat.friends

object Wechat {
    const val NAME = "Wechat"
}
