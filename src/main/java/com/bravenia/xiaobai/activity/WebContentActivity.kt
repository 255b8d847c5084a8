/*
 * Shows an article passed in through the intent. initData puts the title extra in the toolbar and
 * passes the content extra to loadWebView, which wraps it in a styled HTML page and loads that
 * page into the WebView.
 */
package com.bravenia.xiaobai.activity

import com.bravenia.xiaobai.R

import kotlinx.android.synthetic.main.activity_thirddetail.*

/**
 * 文章内容
 */
class WebContentActivity : BaseActivity() {

    override fun getlayoutRes(): Int {
        return R.layout.activity_thirddetail
    }

    override fun initData() {
        // Appending an empty string turns a missing extra into the literal text null, so every
        // later call gets a non-null String.
        val content = intent.getStringExtra("content") + ""
        toolbar_title.text = intent.getStringExtra("title") + ""

        loadWebView(content)
    }


    /**
     * 加载webview
     */
    private fun loadWebView(content: String) {
        // The wrapper locks the viewport to device width with zoom disabled, and it stretches
        // every img to 98% width and centres it so images fit the screen.
        val html = "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\"/>\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
                "    <style>\n" +
                "        img {\n" +
                "            width: 98%;\n" +
                "            margin: auto;\n" +
                "            display: block;\n" +
                "        }\n" +
                "        p {\n" +
                "            font-size: 1rem;\n" +
                "        }\n" +
                "\tp.gray {\n" +
                "\t    color: #777;\n" +
                "\t}\n" +
                "    </style>\n" +
                "</head/>\n" +
                "<body>" + content + " </body></html>"

        thirddetail_wb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        //设置此属性，可任意比例缩放
        thirddetail_wb.getSettings().setUseWideViewPort(true)
        thirddetail_wb.getSettings().setLoadWithOverviewMode(true)
        thirddetail_wb.getSettings().setJavaScriptEnabled(true)
        thirddetail_wb.setSaveEnabled(false)
    }
}
