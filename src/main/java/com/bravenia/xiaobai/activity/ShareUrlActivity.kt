/*
 * Lets the user share the app through WeChat, WeChat Moments, QQ or Sina Weibo. Tapping a platform
 * button first fetches a share link from the server, then opens a one-key share for that platform.
 * getShareLink's observer shows a dialog when it subscribes and dismisses it on completion or
 * error. A successful result passes the server URL to showShare. A failed request calls showShare
 * with an empty URL, which falls back to the default share page. The blank area and the cancel
 * button just close the screen, and finish always plays the custom transition.
 */
package com.bravenia.xiaobai.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.ShareResult
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_share_url.*

import org.jetbrains.anko.toast

class ShareUrlActivity : BaseActivity(), View.OnClickListener {


    /**
     * Points all six share buttons at this activity's onClick. It uses synthetic view properties,
     * so the layout from getlayoutRes must already be inflated.
     */
    override fun initData() {
        super.initData()
        share_wechat.setOnClickListener(this)
        share_wechatmoments.setOnClickListener(this)
        share_qq.setOnClickListener(this)
        share_sinaweibo.setOnClickListener(this)
        share_blank.setOnClickListener(this)
        share_cancle.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API levels above KitKat, the content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Each platform button requests a fresh link, with showContentEdit true so the share is not
     * silent.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_blank -> finish()
            R.id.share_cancle -> finish()
            R.id.share_qq -> getShareLink(this, QQ.NAME, true)
            R.id.share_sinaweibo -> getShareLink(this, SinaWeibo.NAME, true)
            R.id.share_wechat -> getShareLink(this, Wechat.NAME, true)
            R.id.share_wechatmoments -> getShareLink(this, WechatMoments.NAME, true)
        }
    }


    /**
     * Builds the share from scratch on each call. setSilent(!showContentEdit) means true shows the
     * editor and false shares directly. A null platformToShare leaves the platform unset.
     */
    fun showShare(context: Context, platformToShare: String?, showContentEdit: Boolean, url: String) {
        val appName = getString(R.string.app_name)
        val oks = OnekeyShare()
        oks.setSilent(!showContentEdit)

        if (platformToShare != null) {
            oks.setPlatform(platformToShare)
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC)
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize()
        oks.setTitle(appName)
        oks.setText("选你想选的旅行师，去你想去的地方，看你想看的风景，打开小白APP，让旅行，更自由。")
        // 链接为空时使用默认分享页
        if (url.isEmpty()) {
            oks.setTitleUrl("http://www.travelapp.example/share ")  // 标题的超链接
            oks.setUrl("http://www.travelapp.example/share ")
            oks.setSiteUrl("http://www.travelapp.example/share ")
        } else {
            oks.setTitleUrl(url)  // 标题的超链接
            oks.setUrl(url)
            oks.setSiteUrl(url)
        }
        oks.setImageUrl("http://cdn.travelapp.example/6920854afde8f5a39e9d.png")
        oks.setSite(appName)
        oks.setVenueName(appName)
        oks.setVenueDescription(appName)

        // On success the user gets a toast and the activity closes. On error it stays open so
        // another platform can be tried. Cancelling does nothing.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
                toast("分享成功")
                finish()
            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                toast("分享失败" + throwable.message)

            }

            override fun onCancel(platform: Platform, action: Int) {}
        })
        oks.show(context)
    }

    /**
     * Sharing happens only from onNext on success or from onError. A non-success result only shows
     * its message and shares nothing.
     */
    fun getShareLink(context: Context, platformToShare: String?, showContentEdit: Boolean) {
        HttpMethods.get().getShareLink(object : Observer<HttpResult<ShareResult>> {
            override fun onError(e: Throwable) {
                dismissDialog()
                showShare(context, platformToShare, showContentEdit, "")
            }

            override fun onComplete() {
                dismissDialog()
            }

            override fun onNext(result: HttpResult<ShareResult>) {
                if (result.result == SUCCESS) {
                    showShare(context, platformToShare, showContentEdit, result.datas.url)
                } else {
                    toast(result.msg)
                }
            }

            override fun onSubscribe(d: Disposable) {
                showDialog()
            }
        })
    }

    override fun getlayoutRes(): Int {
        return R.layout.activity_share_url
    }

    /**
     * Every exit path goes through this override, including the share success callback, so each
     * one gets the same transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.activity_anim_scenic_out)
    }

    companion object {
        /**
         * The setter is private, so outside code can read this key but not change it.
         */
        var SHARDATAS = "shardatas"
            private set
    }
}
