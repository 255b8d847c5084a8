/*
 * Drives the order payment flow under Robolectric: a buyer signs in, places and opens an order,
 * then works the pay board through its Alipay and WeChat options. Each test checks the toast
 * shown, the order state read back with order, and which screen the activity starts next.
 * payWithAlipay is the shared step: it opens the board, taps Alipay and waits for a new toast, so
 * every caller reads the outcome through lastToast. The confirmation screen tests check its
 * fields, and check that an answer arriving after the screen is destroyed leaves its views empty.
 */
package com.bravenia.xiaobai.orders

import com.bravenia.xiaobai.Drained
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.ConfirmActivity
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.activity.OrderInformationactivity
import com.bravenia.xiaobai.data.WexinPayResult
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.bravenia.xiaobai.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()

    private fun payWithAlipay(d: OrderDetailActivity) {
        d.findViewById<View>(R.id.order_pay).performClick()
        val board = latestPopup()
        // The board must be showing the WeChat option before Alipay is tapped.
        assertTrue(board.withText("微信支付").isShown)
        // The toast count is taken before the tap, so the wait ends only on a toast raised by this
        // payment and not on one left from earlier steps.
        val toasts = ShadowToast.shownToastCount()
        board.findViewById<View>(R.id.pay_alipay).performClick()
        waitUntil { ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun alipayAnswersUnpaidSoTheOrderStaysUnpaid() {
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "3", pastDay())
        val d = openOrder(id)
        payWithAlipay(d)
        assertEquals("支付失败", lastToast())
        // State 10 is unchanged by the failed payment; the success test below reads 20 afterwards.
        assertEquals(10, order(buyer, id)["order_state"].asInt)
        assertTrue(d.findViewById<View>(R.id.order_pay).isShown)
    }

    @Test
    fun paidAlipayTellsTheServerAndShowsTheSuccessBoard() {
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "3", laterDay())
        // Setting PayTask.paid makes the payment report success here; the first test does not set
        // it and gets the failure toast.
        PayTask.paid = true
        // Opening with "JoinActivity" as the second argument is what sends the success board's
        // back button to MainActivity, unlike the order-list case at the end.
        val d = openOrder(id, "JoinActivity")
        payWithAlipay(d)
        assertEquals("支付成功", lastToast())
        assertEquals(20, order(buyer, id)["order_state"].asInt)
        val success = latestPopup()
        success.findViewById<View>(R.id.check_order).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so the next read gets the
        // one started by back_enter.
        assertEquals(OrderInformationactivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        success.findViewById<View>(R.id.back_enter).performClick()
        val main = shadowOf(d).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra(MainActivity.TOTHIRDPAGE, false))

        // opened from the order list, the board's buttons go back to the refreshed list
        val fromList = openOrder(placeOrder(buyer, "3", laterDay()))
        payWithAlipay(fromList)
        latestPopup().findViewById<View>(R.id.check_order).performClick()
        // Opened from the list, check_order finishes the detail screen.
        assertTrue(fromList.isFinishing)
    }

    @Test
    fun theServerRefusesToPayAnOrderNoLongerUnpaid() {
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "3", pastDay())
        val d = openOrder(id)
        // The order is paid while the screen is still open, so the pay button is still offered and
        // the refusal can only come from the server's answer.
        payOrder(buyer, id)
        payWithAlipay(d)
        assertEquals("订单当前不能支付", lastToast())
    }

    @Test
    fun wechatOptionClosesTheBoardAndWechatPayFindsNoWechat() {
        val buyer = newMember()
        signIn(buyer)
        val d = openOrder(placeOrder(buyer, "3", pastDay()))
        d.findViewById<View>(R.id.order_pay).performClick()
        latestPopup().findViewById<View>(R.id.pay_weixin).performClick()
        // The board has to close after the WeChat tap; settle gives the dismissal time to run.
        settle(100)
        assertFalse(shadowOf(app).latestPopupWindow!!.isShowing)

        val prepay = WexinPayResult.DataBean().apply { partnerid = "p"; prepayid = "wx1"; noncestr = "n"; timestamp = "1"; sign = "s" }
        // Robolectric only records the intent from startActivityForResult, so the recorded intent
        // is replayed into a real WXPayEntryActivity built here.
        d.startActivityForResult(Intent(d, WXPayEntryActivity::class.java).putExtra("WexinPayResult", prepay), 7)
        val wxIntent = shadowOf(d).peekNextStartedActivityForResult().intent
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java, wxIntent).setup().get()
        // With nothing to hand the request to, the entry screen finishes at once with
        // RESULT_CANCELED.
        assertTrue(wx.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wx).resultCode)
        // errCode -2 is the WeChat SDK's user-cancel code; the result is then delivered back to
        // the detail screen, which must show the cancel toast.
        wx.onResp(PayResp().apply { errCode = -2 })
        shadowOf(d).receiveResult(wxIntent, shadowOf(wx).resultCode, shadowOf(wx).resultIntent)
        assertEquals("用户取消", lastToast())
    }

    @Test
    fun confirmationScreenShowsTheOrderAndItsPayBoard() {
        val buyer = newMember()
        signIn(buyer)
        val when_ = pastDay()
        val id = placeOrder(buyer, "3", when_)
        val c = launch(ConfirmActivity::class.java, Intent(app, ConfirmActivity::class.java).putExtra("order_id", id)).get()
        // The fields fill in only after the server answers, so the wait is on the joiner text.
        waitUntil { c.findViewById<TextView>(R.id.order_joiner).text.isNotEmpty() }
        assertEquals("1人", c.findViewById<TextView>(R.id.order_joiner).text.toString())
        assertEquals(when_, c.findViewById<TextView>(R.id.order_time).text.toString())
        assertEquals("王雪", c.findViewById<TextView>(R.id.talent_name).text.toString())
        // The pay button is found by its label, not by an id.
        c.window.decorView.withText("去支付").performClick()
        assertTrue(latestPopup().findViewById<View>(R.id.pay_alipay).isShown)
    }

    @Test
    fun theConfirmationScreenClosesWithoutAnOrderAndDropsAnAnswerAfterItIsLeft() {
        // Without an order_id extra, the screen finishes right away.
        assertTrue(launch(ConfirmActivity::class.java).get().isFinishing)
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "3", pastDay())
        // the server answers only once the screen is gone
        val left = synchronized(stub) {
            Robolectric.buildActivity(ConfirmActivity::class.java, Intent(app, ConfirmActivity::class.java).putExtra("order_id", id))
                    .setup().windowFocusChanged(true).pause().stop().destroy().get()
        }
        settle(2000)
        // Empty joiner text shows that the late answer was dropped instead of being written into
        // the destroyed screen.
        assertEquals("", left.findViewById<TextView>(R.id.order_joiner).text.toString())
    }
}
