// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ: the platform's name.
package cn.sharesdk.tencent.qq

object QQ {
    const val NAME = "QQ"
}
