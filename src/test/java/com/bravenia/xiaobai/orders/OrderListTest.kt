/*
 * Robolectric tests of OrderInformationactivity, the order lists opened from the main screen's me
 * tab. The lists are split into tabs for states 10, 30 and 40 and load ten rows per page. The
 * tests check paging, the talent's view of its buyers, a payment moving an order between tabs, and
 * a next page that emptied in between. openOrderLists signs in and opens the screen. tab finds a
 * tab's OrderFragment by its STATE argument, and rows gives the recycler's order rows.
 */
package com.bravenia.xiaobai.orders

import com.bravenia.xiaobai.Drained
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.activity.OrderInformationactivity
import com.bravenia.xiaobai.fragment.OrderFragment
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_order_information.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @get:Rule val drained = Drained()

    /** Signs in, then opens the order lists from the me tab as a user does. */
    private fun openOrderLists(mobile: String): OrderInformationactivity {
        signIn(mobile)
        val main = launchMain().get()
        // Tab 3 of the bottom bar holds ThirdFragment.
        main.main_bottom.getTabAt(3)!!.select()
        val me = main.supportFragmentManager.fragments.first { it is ThirdFragment } as ThirdFragment
        waitUntil { !me.shouldToLogin }
        // Whichever of the two order entries is shown gets clicked, so both members and talents
        // get in.
        val entry = me.view!!.findViewById<View>(if (me.view!!.findViewById<View>(R.id.order_information).isShown) R.id.order_information else R.id.order_information_talent)
        entry.performClick()
        settle(100)
        return next(main, OrderInformationactivity::class.java).get()
    }

    private fun tab(a: OrderInformationactivity, state: Int) =
            a.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first { it.arguments!!.getInt(OrderFragment.STATE) == state }

    private fun rows(f: OrderFragment): List<View> {
        settle(100)
        // Only children with an item_tv_name count as rows, which leaves out other recycler
        // children such as the load-more footer.
        return (0 until f.iRecyclerView.childCount).map { f.iRecyclerView.getChildAt(it) }.filter { it.findViewById<View>(R.id.item_tv_name) != null }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun threeTabsOfTheMembersOrdersAndATapOpensOne() {
        val buyer = newMember()
        // Eleven unpaid orders are one more than a first page of ten, so the eleventh arrives only
        // after scrolling.
        val unpaid = (1..11).map { placeOrder(buyer, "3", pastDay()) }
        val paid = placeOrder(buyer, "2", pastDay())
        payOrder(buyer, paid)
        val a = openOrderLists(buyer)
        val toPay = tab(a, 10)
        waitUntil { toPay.orderListAdapter.size == 10 }
        val first = rows(toPay)[0]
        assertEquals("王雪", first.text(R.id.item_tv_name))
        assertEquals("待付款", first.text(R.id.item_tv_content))
        // The newest order, the last placed, comes first.
        assertEquals(order(buyer, unpaid.last())["order_time"].asString, first.text(R.id.item_tv_time))
        assertTrue(first.text(R.id.item_tv_cost).contains("350"))
        toPay.iRecyclerView.scrollBy(0, 5000)
        waitUntil { toPay.orderListAdapter.size == 11 }
        // After paging, the list holds all eleven, newest first.
        assertEquals(unpaid.reversed(), toPay.orderListAdapter.mDatas.map { it.order_id })

        a.experience_wait.performClick()
        val going = tab(a, 30)
        waitUntil { going.orderListAdapter.size == 1 }
        assertEquals("待确认完成", rows(going)[0].text(R.id.item_tv_content))
        assertEquals("李山", rows(going)[0].text(R.id.item_tv_name))

        a.pay_finish.performClick()
        val done = tab(a, 40)
        // The finished tab with no orders shows order_datas_ll, and its adapter is empty.
        waitUntil { done.view!!.findViewById<View>(R.id.order_datas_ll).isShown }
        assertEquals(0, done.orderListAdapter.size)

        a.pay_wait.performClick()
        settle(200)
        rows(toPay)[0].performClick()
        settle(100)
        val d = next(a, OrderDetailActivity::class.java).get()
        assertEquals(unpaid.last(), d.order_id)
    }

    @Test
    fun aTalentSeesItsBuyersAndAPaymentRefreshesTheList() {
        val buyer = newMember("孙买家")
        val id = placeOrder(buyer, "2", pastDay())
        val t = openOrderLists("13800000002")
        // The talent's to-pay tab shows this buyer's order, and for a talent the time field shows
        // the order number instead.
        val row = rows(tab(t, 10).also { f -> waitUntil { f.orderListAdapter.mDatas.any { it.order_id == id } } })
                .first { it.text(R.id.item_tv_time) == "订单号：" + order(buyer, id)["order_sn"].asString }
        assertEquals("孙买家", row.text(R.id.item_tv_name))
        t.finish()

        val a = openOrderLists(buyer)
        val toPay = tab(a, 10)
        waitUntil { toPay.orderListAdapter.size == 1 }
        rows(toPay)[0].performClick()
        settle(100)
        val d = next(a, OrderDetailActivity::class.java).get()
        waitUntil { d.findViewById<TextView>(R.id.order_num).text.isNotEmpty() }
        PayTask.paid = true
        d.findViewById<View>(R.id.order_pay).performClick()
        latestPopup().findViewById<View>(R.id.pay_alipay).performClick()
        // With PayTask.paid set, choosing Alipay leads the pay popup to show order_close, which
        // the test waits for.
        waitUntil { latestPopup().findViewById<View>(R.id.order_close)?.isShown == true }
        latestPopup().findViewById<View>(R.id.order_close).performClick()
        assertTrue(d.isFinishing)
        // Closing the popup finishes the order screen. The to-pay tab, now empty, shows
        // order_datas_ll, and the order moves to the state 30 tab.
        waitUntil { toPay.view!!.findViewById<View>(R.id.order_datas_ll).isShown }
        a.experience_wait.performClick()
        waitUntil { tab(a, 30).orderListAdapter.size == 1 }
        assertEquals(id, tab(a, 30).orderListAdapter.mDatas[0].order_id)
    }

    @Test
    fun aNextPageEmptiedMeanwhileEndsPagingAndKeepsTheLoadedRows() {
        val buyer = newMember()
        val unpaid = (1..11).map { placeOrder(buyer, "3", pastDay()) }
        val a = openOrderLists(buyer)
        val toPay = tab(a, 10)
        waitUntil { toPay.orderListAdapter.size == 10 }
        // After the first page of ten is loaded, paying the oldest order takes away the one order
        // that page two would have held.
        payOrder(buyer, unpaid[0])
        toPay.iRecyclerView.scrollBy(0, 5000)
        // The empty next page turns load-more off, hides the footer and keeps the ten rows already
        // loaded.
        waitUntil { !toPay.iRecyclerView.isLoadMoreEnabled }
        assertEquals(10, toPay.orderListAdapter.size)
        assertEquals(LoadMoreFooterView.Status.GONE, toPay.iRecyclerView.loadMoreStatus)
        assertFalse(toPay.view!!.findViewById<View>(R.id.order_datas_ll).isShown)
    }
}
