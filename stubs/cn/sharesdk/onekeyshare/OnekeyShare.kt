// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare. No share client app and no
// network here: show() tells the listener that the share failed, so the content is never used.
package cn.sharesdk.onekeyshare

import android.content.Context
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

class OnekeyShare {
    private var platform = ""
    private var callback: PlatformActionListener? = null

    fun setPlatform(platform: String) {
        this.platform = platform
    }

    fun setCallback(callback: PlatformActionListener) {
        this.callback = callback
    }

    fun show(context: Context) {
        callback?.onError(Platform(platform), ACTION_SHARE, Exception("no $platform client or network"))
    }

    fun setSilent(silent: Boolean) {}
    fun setTheme(theme: OnekeyShareTheme) {}
    fun disableSSOWhenAuthorize() {}
    fun setTitle(title: String) {}
    fun setText(text: String) {}
    fun setTitleUrl(url: String) {}
    fun setUrl(url: String) {}
    fun setSiteUrl(url: String) {}
    fun setImageUrl(url: String) {}
    fun setSite(site: String) {}
    fun setVenueName(name: String) {}
    fun setVenueDescription(description: String) {}

    companion object {
        private const val ACTION_SHARE = 9
    }
}
