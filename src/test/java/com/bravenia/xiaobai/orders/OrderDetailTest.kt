/*
 * Robolectric tests of OrderDetailActivity for each order state and viewer. They cover the buyer
 * confirming completion, the bottom bar's links, a refusal when the server's state has moved on,
 * and the talent's view of the buyer. They also cover an evaluation with pictures and a reply, the
 * payment countdown after a reload, and a screen destroyed before its order arrives. Orders reach
 * each state through the fixture functions and direct api calls. The screen is then opened with
 * openOrder, which waits until the order number is shown.
 */
package com.bravenia.xiaobai.orders

import com.bravenia.xiaobai.Drained
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.activity.ToCommentsTalentActivity
import com.bravenia.xiaobai.event.CommentsFinishEvent
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.shadows.ShadowDialog
import org.simple.eventbus.EventBus
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @get:Rule val drained = Drained()

    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun OrderDetailActivity.shown(id: Int) = findViewById<View>(id).isShown

    /**
     * This confirms whichever dialog showed last, through its confirm_tv.
     */
    private fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        settle(100)
    }

    @Test
    fun confirmAnExperiencedOrderCompleteThenItAsksForAComment() {
        val buyer = newMember()
        signIn(buyer)
        // experiencedOrder gives an order that is paid and past its day, at state 30.
        val id = experiencedOrder(buyer, "2")
        val d = openOrder(id)
        assertEquals("待确认完成", d.text(R.id.order_state_msg))
        assertEquals("李山", d.text(R.id.talent_name))
        assertEquals("成都美食之旅", d.text(R.id.goods_name))
        assertEquals("四川-成都-武侯区", d.text(R.id.goods_address))
        assertEquals("1人", d.text(R.id.order_joiner))
        assertEquals("260.00", d.text(R.id.order_amount))
        assertTrue(d.shown(R.id.order_complete))
        d.findViewById<View>(R.id.order_complete).performClick()
        settle(100)
        confirmDialog()
        waitUntil { d.text(R.id.order_state_msg) == "待评价" }
        // Confirming completion moves the order to 35, and the have-paid control is hidden.
        assertEquals(35, order(buyer, id)["order_state"].asInt)
        assertFalse(d.shown(R.id.order_have_paid))
        d.findViewById<View>(R.id.order_comments).performClick()
        settle(100)
        val c = shadowOf(d).nextStartedActivity
        assertEquals(ToCommentsTalentActivity::class.java.name, c.component!!.className)
        // The comment button opens the comment screen for this very order.
        assertEquals(id, c.getStringExtra("order_id"))
    }

    @Test
    fun theBarOffersWhatTheStateAllowsAndTheServerHasTheLastWord() {
        val buyer = newMember()
        signIn(buyer)
        val paid = placeOrder(buyer, "2", laterDay())
        payOrder(buyer, paid)
        val d = openOrder(paid)
        assertEquals("已付款", d.text(R.id.order_state_msg))
        d.findViewById<View>(R.id.order_confirm).performClick()
        settle(100)
        // On a paid order, order_confirm opens a link whose data contains customer_service.
        assertTrue(shadowOf(d).nextStartedActivity.data.toString().contains("customer_service"))
        d.findViewById<View>(R.id.talent_container).performClick()
        settle(100)
        val home = shadowOf(d).nextStartedActivity
        assertEquals(MyHomepagActivity::class.java.name, home.component!!.className)
        // Tapping the talent opens its homepage with its talentId.
        assertEquals("2", home.getStringExtra("talentId"))

        val id = experiencedOrder(buyer, "2")
        // This screen is opened while the order is at 30. The order is then finished through the
        // api behind its back, so the screen still offers complete and the server must refuse it.
        val stale = openOrder(id)
        stale.findViewById<View>(R.id.order_consult).performClick()
        settle(100)
        assertTrue(shadowOf(stale).nextStartedActivity.data.toString().contains("customer_service"))
        api("order/orderFinished", "key" to stub.lastKey(buyer), "order_id" to id)
        stale.findViewById<View>(R.id.order_complete).performClick()
        settle(100)
        confirmDialog()
        waitUntil { lastToast() == "订单当前不能确认完成" }
    }

    @Test
    fun theTalentSeesTheBuyerAndNoBar() {
        val buyer = newMember("吴出行")
        val id = experiencedOrder(buyer, "2")
        // This signs in with the account the test uses as the talent of these orders.
        signIn("13800000002")
        val d = openOrder(id)
        assertTrue(d.shown(R.id.member_ll))
        assertFalse(d.shown(R.id.talent_ll))
        assertEquals("吴出行", d.text(R.id.member_detail_name))
        assertEquals("手机号：$buyer", d.text(R.id.member_phone))
        assertEquals("身份证：110101199001011234", d.text(R.id.member_idcard))
        // The talent sees the buyer's block instead of the talent's, and no bottom bar.
        assertFalse(d.shown(R.id.order_bottom_view))
    }

    @Test
    fun anEvaluatedOrderShowsItsPicturesAndTheTalentsReply() {
        val buyer = newMember()
        val id = finishedOrder(buyer, "2")
        // The evaluation is posted as multipart, because api() sends only URL-encoded fields and
        // this request carries picture files.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("key", stub.lastKey(buyer)).addFormDataPart("order_id", id)
                .addFormDataPart("type", "1").addFormDataPart("content", "%E6%8E%A8%E8%8D%90")
        for (n in 1..2) form.addFormDataPart("p$n", "p$n.png", RequestBody.create(MediaType.parse("image/png"), picture("e$n.png")))
        // The response is closed once the call returns, since only the server's side effect is
        // needed.
        OkHttpClient().newCall(Request.Builder().url(stub.baseUrl() + "index.php?act=order&op=orderEvaluate").post(form.build()).build()).execute().close()
        // The talent logs in with its password to get the key that replyEvaluate needs.
        val talentKey = api("login/index", "username" to "13800000002", "password" to "123456").getAsJsonObject("datas")["key"].asString
        val evaluation = order(buyer, id).getAsJsonObject("extend_evaluate")["evaluate_id"].asString
        api("talent/replyEvaluate", "key" to talentKey, "id" to evaluation, "content" to "欢迎再来")
        signIn(buyer)
        val d = openOrder(id)
        assertEquals("已完成", d.text(R.id.order_state_msg))
        assertTrue(d.shown(R.id.item_list_new_comments_rl))
        assertEquals("推荐", d.text(R.id.geval_content))
        assertEquals("欢迎再来", d.text(R.id.evaluate_reply))
        assertTrue(d.shown(R.id.commments_imgs_ll))
        d.findViewById<View>(R.id.commmets_img2).performClick()
        settle(100)
        // Tapping the second picture opens a viewer popup at page 2 of 2.
        assertEquals("2/2", latestPopup().findViewById<TextView>(R.id.page).text.toString())
    }

    @Test
    fun theTalentCanReplyToAnEvaluationWithoutAReply() {
        val buyer = newMember()
        val id = finishedOrder(buyer, "2")
        api("order/orderEvaluate", "key" to stub.lastKey(buyer), "order_id" to id, "type" to "1", "content" to "%E5%A5%BD")
        signIn("13800000002")
        val d = openOrder(id)
        assertEquals("好", d.text(R.id.geval_content))
        // An evaluation with no reply offers the talent its reply control.
        assertTrue(d.shown(R.id.talent_to_reply))
    }

    @Test
    fun anOrderPaidDuringItsCountdownStaysPaidAfterAReload() {
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "2", laterDay())
        val d = openOrder(id)
        // A fresh unpaid order shows a countdown to pay.
        assertTrue(d.text(R.id.order_state_msg_miaoshi).endsWith("分钟内完成支付"))
        payOrder(buyer, id)
        // Posting CommentsFinishEvent makes the screen load the order again, and it now shows it
        // paid.
        EventBus.getDefault().post(CommentsFinishEvent())
        waitUntil { d.text(R.id.order_state_msg) == "已付款" }
        val paid = d.text(R.id.order_state_msg_miaoshi)
        // Moving the main looper on two minutes must leave the text unchanged, so the countdown
        // does not keep running after the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(paid, d.text(R.id.order_state_msg_miaoshi))
    }

    @Test
    fun anOrderScreenLeftBeforeItsOrderArrivesStaysEmpty() {
        val buyer = newMember()
        signIn(buyer)
        val id = placeOrder(buyer, "2", laterDay())
        // the server answers only once the screen is gone
        val left = synchronized(stub) {
            Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
                    .putExtra("order_id", id)).setup().windowFocusChanged(true).pause().stop().destroy().get()
        }
        settle(2000)
        // After the settle the order number is still empty, so an answer that comes after destroy
        // fills nothing.
        assertEquals("", left.text(R.id.order_num))
    }
}
