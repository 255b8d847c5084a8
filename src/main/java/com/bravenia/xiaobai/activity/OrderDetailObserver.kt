/*
 * Handles the order info request: subscribing shows the activity's loading dialog, and completion
 * or error hides it. A successful result fills the views. A failed result or an error shows an
 * error dialog that can't be cancelled and whose confirm button finishes the activity.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.TextView

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderInfoResult
import com.example.commonlibrary.utils.Utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderDetailObserver(private val activity: OrderDetailActivity) : Observer<HttpResult<OrderInfoResult>> {
    override fun onSubscribe(d: Disposable) {
        activity.showDialog()
    }

    /**
     * RxJava ends with onError instead of onComplete, so the loading dialog must be hidden here
     * too.
     */
    override fun onError(e: Throwable) {
        activity.dismissDialog()
        val dialogView = View.inflate(activity, R.layout.error_dialog, null)
        Utils.showDialog(activity, dialogView).apply {
            // Back press and outside touches are blocked, so confirm is the only way out.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            findViewById<View>(R.id.confirm_tv).onClick {
                this@apply.dismiss()
                activity.finish()
            }
            show()
        }
    }

    override fun onComplete() {
        activity.dismissDialog()
    }

    override fun onNext(result: HttpResult<OrderInfoResult>) {
        if (result.result == BaseActivity.SUCCESS) {
            // If order_info is null, nothing is drawn and no error is shown.
            result.datas.order_info?.run { activity.initViews(this) }
        } else {
            val dialogView = View.inflate(activity, R.layout.error_dialog, null)
            Utils.showDialog(activity, dialogView).run {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                findViewById<View>(R.id.confirm_tv).onClick {
                    this@run.dismiss()
                    activity.finish()
                }
                (findViewById(R.id.text_tv) as TextView).text = result.msg
                show()
            }
        }
    }
}
