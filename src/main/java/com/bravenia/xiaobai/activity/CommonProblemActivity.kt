/*
 * Requests the "problem" instruction content, renders it as HTML in the content TextView and uses
 * its title for the toolbar. A progress dialog is shown when the Observer subscribes. It is
 * dismissed on either completion or error, so it closes whether or not data arrives.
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

class CommonProblemActivity : BaseActivity() {

    override fun getlayoutRes(): Int {
        return R.layout.activity_commonproblem
    }

    override fun initData() {
        super.initData()
        HttpMethods.get().getInstruceContent(object : Observer<HttpResult<InstruceContentResult>> {
            override fun onNext(t: HttpResult<InstruceContentResult>) {
                // Only a result equal to SUCCESS updates the screen. Any other result leaves the
                // text and toolbar title unchanged.
                if (t.result == SUCCESS) {
                    var data = t.datas
                    findViewById<TextView>(R.id.content).text = Html.fromHtml(data.content)
                    setToolbarTitle(data.title)
                }
            }

            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

            override fun onSubscribe(d: Disposable) {
                showDialog()
            }
        }, "problem")

    }
}
