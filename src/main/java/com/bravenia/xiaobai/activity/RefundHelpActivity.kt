/*
 * Loads the help text stored under the "refund_help" key and shows it in the content view. The
 * text is rendered as HTML, and its title becomes the toolbar title. A loading dialog opens when
 * the request is subscribed and closes on either error or completion.
 */
package com.bravenia.xiaobai.activity

import android.text.Html
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.InstruceContentResult
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RefundHelpActivity : BaseActivity() {
    override fun getlayoutRes(): Int = R.layout.activity_refund_help


    override fun initData() {
        super.initData()
        // The "refund_help" key passed at the end of this call chooses which instruction content
        // the server returns.
        HttpMethods.get()
                .getInstruceContent(object : Observer<HttpResult<InstruceContentResult>> {
                    override fun onSubscribe(d: Disposable) {
                        showDialog()
                    }

                    override fun onNext(result: HttpResult<InstruceContentResult>) {
                        // A result other than SUCCESS leaves the content empty, but onComplete
                        // still closes the dialog.
                        if (result.result == BaseActivity.SUCCESS) {
                            val instruceContentResult = result.datas
                            val content = findViewById<TextView>(R.id.content)
                            // Html.fromHtml turns the markup into styled text, so tags are not
                            // shown as raw characters.
                            content.text = Html.fromHtml(instruceContentResult.content)
                            setToolbarTitle(instruceContentResult.title)
                        }
                    }

                    // An observer gets onError or onComplete as its last event, so both close the
                    // dialog.
                    override fun onError(e: Throwable) {
                        dismissDialog()
                    }

                    override fun onComplete() {
                        dismissDialog()
                    }
                }, "refund_help")
    }
}
