/*
 * Fetches the "about us" page from the server and shows it in a WebView, with the returned title
 * on the toolbar. onCreate starts the request through HttpMethods with the key "about_us". The
 * observer shows a dialog when the request is subscribed and dismisses it on error or completion.
 * A successful result passes its HTML fragment to loadWebView, which wraps it in a styled page
 * before loading it.
 */
package com.bravenia.xiaobai.activity

import android.os.Bundle
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.InstruceContentResult
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_about_us.*

public class AboutUsActivity : BaseActivity() {

    override fun getlayoutRes(): Int =R.layout.activity_about_us

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HttpMethods.get().getInstruceContent(object : Observer<HttpResult<InstruceContentResult>> {
            override fun onNext(result: HttpResult<InstruceContentResult>) {
                // Only a result equal to SUCCESS fills the page and title; any other result
                // changes nothing on screen.
                if (result.result== SUCCESS){
                    var data = result.datas
                    loadWebView(data.content)
                    setToolbarTitle(data.title)
                }
            }

            override fun onSubscribe(d: Disposable) {
                // The dialog opens as soon as the request is subscribed, and both the error and
                // completion callbacks close it.
                showDialog()
            }

            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

        },"about_us")
    }

    private fun loadWebView(content_text : String) {
        // The server fragment becomes the body of a full page: the viewport meta fixes the width
        // to the device and turns off zoom, and images are centred as block elements.
        val head = "<html>" + "\n" +
                "<head>" + "\n" +
                "    <meta charset=\"utf-8\"/>" + "\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">" + "\n" +
                "    <style>" + "\n" +
                "        img {" + "\n" +
                "            margin: auto;" + "\n" +
                "            display: block;" + "\n" +
                "        }" + "\n" +
                "        p {" + "\n" +
                "            font-size: 1rem;" + "\n" +
                "        }" + "\n" +
                "\t" + "p.gray {" + "\n" +
                "\t    color: #777;" + "\n" +
                "\t}" + "\n" +
                "    </style>" + "\n" +
                "</head/>" + "\n" +
                "<body>"+content_text +
                " </body>" + "</html>"
        // With null base and history URLs, the page is loaded straight from the string as UTF-8
        // HTML.
        content.loadDataWithBaseURL(null,head, "text/html", "utf-8", null)
        // Wide viewport with overview mode scales the page to fit the screen width.
        content.settings.setUseWideViewPort(true)
        content.settings.setLoadWithOverviewMode(true)
        content.settings.setJavaScriptEnabled(true)
        content.setSaveEnabled(false)
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not start.
        content.setOnLongClickListener({
           true
        })

    }
}
