/*
 * Wraps an HTML fragment from an Intent extra in a styled page and shows it in a WebView, or
 * closes when the fragment is empty. The toolbar's right button is made visible and opens a share
 * screen with custom animations.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View
import com.bravenia.xiaobai.R
import kotlinx.android.synthetic.main.activity_experiencedetail.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ExperienceDetailActivity : BaseActivity() {
    companion object {
        /**
         * Extra key that callers put the HTML fragment under; the private setter keeps it
         * read-only outside this class.
         */
        var GOODS_CONTENT_DETAIL = "goods_content_detail"
            private set
    }


    override fun getlayoutRes(): Int = R.layout.activity_experiencedetail

    override fun initData() {
        super.initData()
        intent.getStringExtra(GOODS_CONTENT_DETAIL).apply {
            when {
                // Empty content leaves nothing to show, so the activity closes instead of
                // displaying a blank page.
                isNotEmpty() -> loadWebView(this)
                else -> finish()
            }
        }
        tool_right.visibility = View.VISIBLE
        tool_right.onClick {
            val shareIntent = Intent(this@ExperienceDetailActivity, ShareUrlActivity::class.java)
            // The overload taking options only exists from API 16 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A negative request code means onActivityResult is not called for this launch.
                startActivityForResult(shareIntent, -1, null)
            } else {
                startActivityForResult(shareIntent, -1)
            }
            // Called right after launching so the custom animations apply to this transition.
            overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.activity_anim_scenic_out)
        }
    }

    private fun loadWebView(content: String) {
        // Images are scaled to 98% of the width and centred, so they fit the device-width viewport
        // set in the meta tag.
        val mHeader = "<html>\n" +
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
                "</head/>\n" + "<body>"
        val mFooter = " </body></html>"

        // The fragment is placed between the header and footer, so it should be body markup rather
        // than a full document.
        experiencedetail_wb.loadDataWithBaseURL(null, mHeader + content + mFooter, "text/html", "utf-8", null)
        experiencedetail_wb.settings.useWideViewPort = true
        experiencedetail_wb.settings.loadWithOverviewMode = true
        experiencedetail_wb.settings.javaScriptEnabled = true
        // Turns off saving this view's state, so it is not restored when the activity is
        // recreated.
        experiencedetail_wb.isSaveEnabled = false
    }
}
