/*
 * Click handler that posts an order refresh event on the default EventBus, then closes the order
 * detail activity.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.bravenia.xiaobai.event.OrderRefeshEven

import org.simple.eventbus.EventBus

internal class PaySuccessRefreshClick(private val activity:OrderDetailActivity):(View) ->Unit {
    override fun invoke(it: View)  {
        EventBus.getDefault().post(OrderRefeshEven())
        activity.finish()
    }
}
