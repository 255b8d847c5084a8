// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments: the platform's name.
package cn.sharesdk.wechat.moments

object WechatMoments {
    const val NAME = "WechatMoments"
}
