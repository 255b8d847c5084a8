// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener.
package cn.sharesdk.framework

interface PlatformActionListener {
    fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>)
    fun onError(platform: Platform, action: Int, throwable: Throwable)
    fun onCancel(platform: Platform, action: Int)
}
