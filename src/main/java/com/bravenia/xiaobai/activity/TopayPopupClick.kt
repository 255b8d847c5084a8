/*
 * Click handler that closes the popup and requests payment for the activity's pay_sn, then hands
 * the returned order info to the activity's aliPay.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow

import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderInfo
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException

import org.jetbrains.anko.toast

internal class TopayPopupClick(private val popupWindow: PopupWindow,private val activity:OrderDetailActivity):(View) ->Unit  {
    /**
     * 关闭弹窗并发起支付
     */
    override fun invoke(it: View)  {
        popupWindow.dismiss()
        // The loading dialog shown in onSubscribe is hidden by both onError and onComplete, so it
        // closes however the stream ends.
        HttpMethods.get().payOrder(object : Observer<HttpResult<OrderInfo>> {
            override fun onSubscribe(d: Disposable) {
                activity.showDialog()
            }

            override fun onNext(httpResult: HttpResult<OrderInfo>) {
                try {
                    // Only a result equal to BaseActivity.SUCCESS starts aliPay with the order
                    // info string; any other result shows the server message as a toast.
                    if (httpResult.result == BaseActivity.SUCCESS) {
                        activity.aliPay(httpResult.datas!!.orderInfo.toString())
                    } else {
                        activity.toast(httpResult.msg)
                    }
                } catch (e: IOException) {
                    activity.toast(e.message.toString())
                }
            }

            override fun onError(e: Throwable) {
                activity.dismissDialog()
            }

            override fun onComplete() {
                activity.dismissDialog()
            }
        }, activity.pay_sn)
    }
}
