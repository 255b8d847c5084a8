/*
 * Handles the click on the pay-success popup, using the activity's comfrom value to choose between
 * opening the order information screen and refreshing the orders.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.PopupWindow

import com.bravenia.xiaobai.event.OrderRefeshEven

import org.simple.eventbus.EventBus

/**
 * 支付成功弹窗的点击：从加入页进入时打开订单信息页，否则刷新订单并关闭
 */
internal class PaySuccessPopupClick(private val popupWindow: PopupWindow, private val activity: OrderDetailActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Only an exact match with JoinActivity's simple class name takes this branch; null or any
        // other value takes the refresh path.
        if (activity.comfrom == JoinActivity::class.java.simpleName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(Intent(activity, OrderInformationactivity::class.java).apply(OrderInformationIntentSetter), -1, null)
            } else {
                activity.startActivityForResult(Intent(activity, OrderInformationactivity::class.java).apply(OrderInformationIntentSetter), -1)
            }
            popupWindow.dismiss()
        } else {
            // The refresh event is posted before finish so that subscribers can reload the orders;
            // this branch does not dismiss the popup.
            EventBus.getDefault().post(OrderRefeshEven())
            activity.finish()
        }
    }
}
