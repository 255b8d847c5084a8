// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo: the platform's name.
package cn.sharesdk.sina.weibo

object SinaWeibo {
    const val NAME = "SinaWeibo"
}
