package com.bravenia.xiaobai.activity

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravenia.xiaobai.R

import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows the page at the extra "url"; links open in the same view, the toolbar takes the page's title.
 */
class WebActivity : BaseActivity() {

    override fun getlayoutRes(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        web_wv.settings.javaScriptEnabled = true
        web_wv.webViewClient = WebViewClient()
        web_wv.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                setToolbarTitle(title)
            }
        }
        web_wv.loadUrl(intent.getStringExtra("url"))
    }
}
