/*
 * Shows a confirmation screen for one order: it reads the order id from the launching intent,
 * fetches that order's details and fills in its time, participant count and the talent's avatar,
 * name and title. If no id is passed, initData closes the screen instead. A loading dialog appears
 * when the request is subscribed and is dismissed on completion or error. The subscription is kept
 * so onDestroy can dispose it. topay opens a payment panel over the content.
 */
package com.bravenia.xiaobai.activity

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderInfoResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.find
import org.jetbrains.anko.toast

class ConfirmActivity: BaseActivity() {


    companion object {
        /**
         * Intent extra key under which callers must pass the order id that initData reads.
         */
        val ORDER_ID = "order_id"
    }


    var order_id: String? = null

    /**
     * Set in onSubscribe and disposed in onDestroy, so the request stops calling back once the
     * screen is gone.
     */
    private var disposable: Disposable? = null

    private var payWindow: PopupWindow? = null

    override fun getlayoutRes(): Int {
        return R.layout.activity_confirm
    }

    fun topay(view: View) {
        // The payment board is created on first use and reused afterwards
        if (payWindow == null) {
            payWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setBackgroundDrawable(ColorDrawable())
                isOutsideTouchable = false
                // Focusable, so the popup takes key events such as back.
                isFocusable = true
                contentView = View.inflate(applicationContext, R.layout.pay_board, null)
                animationStyle = R.style.pay_borad_style
            }
        }
        payWindow?.showAtLocation(window.findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }

    override fun initData() {
        super.initData()
        // Null when there are no extras or the key is missing, which finishes the screen.
        order_id = intent.extras?.getString(ORDER_ID)
        if (order_id == null) {
            finish()
        } else {
            HttpMethods.get().getOrderDetail(object : Observer<HttpResult<OrderInfoResult>> {
                override fun onComplete() {
                    dismissDialog()
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    showDialog()
                }

                override fun onNext(result: HttpResult<OrderInfoResult>) {

                    if (result.result == SUCCESS) {

                        val orderInfoBean = result.datas.order_info
                        // A successful result without order info leaves the views unfilled, with
                        // no message.
                        orderInfoBean ?: return

                        initViews(orderInfoBean)
                    } else {
                        // Any non-success result shows the server's message instead.
                        toast(result.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    // An Rx stream ends in either onError or onComplete, not both, so the dialog
                    // must also be dismissed here.
                    dismissDialog()
                    Toast.makeText(this@ConfirmActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }
            }, order_id!!)
        }


    }

    private fun initViews(orderInfo: OrderInfoResult.OrderInfoBean) {
        val order_state_msg = orderInfo.order_state_msg
        val extend_talent = orderInfo.extend_talent

        find<TextView>(R.id.order_time).text = orderInfo.order_time
        // For example, 3 joiners shows "3人".
        find<TextView>(R.id.order_joiner).text = "${orderInfo.order_joiner}人"

        Glide.with(this)
                .load(extend_talent?.talent_avatar)
                .transform(GlideCircleTransform(this))
                .into(find<ImageView>(R.id.user_avatar))

        find<TextView>(R.id.talent_name).text = extend_talent?.talent_name
        find<TextView>(R.id.talent_title).text = extend_talent?.talent_title


    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

}
