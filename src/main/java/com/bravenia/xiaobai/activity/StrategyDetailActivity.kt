/*
 * Shows a strategy item's detail by reading goodsId from the launching intent and fetching that
 * item from the server. A missing or empty id closes the activity without making a request. On a
 * successful result, goods_content_detail is wrapped in a styled HTML page and loaded into the
 * WebView. A non-success result or a network error only shows a toast.
 */
package com.bravenia.xiaobai.activity

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.StrategyData
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_strategydetail.*

import org.jetbrains.anko.toast

class StrategyDetailActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_strategydetail
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.strategydetail)
        // Nullable because getStringExtra returns null when the extra is absent.
        val goodsId: String? = intent.getStringExtra("goodsId")
        if (goodsId != null && goodsId.isNotEmpty()) {
            HttpMethods.get().getStrategyDetail(object : Observer<HttpResult<StrategyData>> {
                override fun onSubscribe(d: Disposable) {
                }

                // A failed request leaves the page blank with a toast and does not retry.
                override fun onError(e: Throwable) {
                    toast(e.message.toString())
                }

                override fun onComplete() {

                }

                override fun onNext(result: HttpResult<StrategyData>) {
                    if (result.result == SUCCESS) {
                        loadWebView(result.datas.goods_content_detail)
                    } else {
                        toast(result.msg)
                    }
                }

            }, goodsId)
        } else {
            finish()
        }
    }

    /**
     * Wraps the HTML fragment in a page with a device-width viewport and user zoom disabled.
     * Images are styled to 98% width and centred.
     */
    private fun loadWebView(content: String) {
        val head = "<html>\n" +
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
        strategydetaildetail_wb.loadDataWithBaseURL(null, head, "text/html", "utf-8", null)
        // Wide viewport together with overview mode makes the page fit the screen width.
        strategydetaildetail_wb.settings.useWideViewPort = true
        strategydetaildetail_wb.settings.loadWithOverviewMode = true
        // JavaScript is turned on, so scripts inside the server-supplied fragment can run.
        strategydetaildetail_wb.settings.javaScriptEnabled = true
        strategydetaildetail_wb.isSaveEnabled = false
    }
}
