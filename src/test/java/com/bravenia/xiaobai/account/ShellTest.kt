/*
 * Drives MainActivity and a few shared screens under Robolectric, checking the bottom tabs, their
 * badges, the double back press, push handling and the delete popup. Each test sets server state
 * through api calls, launches the main screen with launchMain, and then uses waitUntil or settle
 * so the UI can catch up before it asserts. Tab events are caught by a Recorder that is registered
 * on the default EventBus only for the span of record. Its list therefore holds just the events
 * fired by the given taps, in delivery order.
 */
package com.bravenia.xiaobai.account

import android.app.NotificationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.ForgetPSWActivity
import com.bravenia.xiaobai.event.*
import com.bravenia.xiaobai.utils.PopWindowUtil
import com.example.commonlibrary.utils.SPUtil
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule val drained = Drained()

    /**
     * Application context for the push agent, the preferences read through SPUtil and the
     * notification service.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Logs one short tag for each of the four tab events it subscribes to. The order of seen is
     * the order in which the bus delivered them, and the tests compare it against exact lists.
     */
    class Recorder {
        val seen = ArrayList<String>()
        @Subscriber fun on(e: HiddenChangedEvent) { seen += "hidden" }
        @Subscriber fun on(e: EventScrollToTop) { seen += "top" }
        @Subscriber fun on(e: EventDynamicScrollToTop) { seen += "moments" }
        @Subscriber fun on(e: EventSysMsgScrollToTop) { seen += "sysmsg" }
    }

    /**
     * A fresh Recorder is registered for each call. settle runs before unregister, so deliveries
     * still queued after the taps are counted, and nothing posted before or after the taps reaches
     * the returned list.
     */
    private fun record(taps: () -> Unit): List<String> {
        val recorder = Recorder().also { EventBus.getDefault().register(it) }
        taps()
        settle(100)
        EventBus.getDefault().unregister(recorder)
        return recorder.seen
    }

    @Test
    fun tabsShowTheirViewsSwitchPagesAndPostTheirEvents() {
        val main = launchMain().get()
        assertEquals(listOf(R.string.main_page, R.string.search, R.string.information, R.string.main_me).map { main.getString(it) },
                (0..3).map { main.tab(it).findViewById<TextView>(R.id.bottom_tv).text.toString() })
        // The final tap goes back to tab 0 from another page, so it adds hidden without top.
        assertTrue((0..3).all { main.tab(it).findViewById<ImageView>(R.id.bottom_iv).drawable != null })
        // tab 0 tapped on page 0 scrolls to the top; tab 2 posts no HiddenChangedEvent
        assertEquals(listOf("hidden", "top", "hidden", "hidden", "hidden"),
                record { main.tapTab(0); main.tapTab(1); main.tapTab(2); main.openMeTab(); main.tapTab(0) })
    }

    /**
     * A comment by the member that the seed talent 13800000003 answers gives tab 1 a count of
     * exactly 1. Tab 3's badge stays at 0 and invisible.
     */
    @Test
    fun badgesComeFromNewMsgAndGetSum() {
        val mobile = freshMobile()
        val key = signUp(mobile, "Ann")
        // a talent answers the member's comment: one new message for the member
        val comments = api("moments", "addComment", "key" to key, "moments_id" to "503", "content" to "hello").datas()
                .getAsJsonObject("momentsInfo").getAsJsonArray("comments")
        val talentKey = api("login", "index", "username" to "13800000003", "password" to "123456").datas()["key"].asString
        // comments.last() is the comment just added, because addComment answers with the moment's
        // comment list.
        api("moments", "replyComment", "key" to talentKey, "moments_comment_id" to comments.last().asJsonObject["moments_comment_id"].asString, "content" to "hi")
        login(mobile)
        api("common", "applyTalent", "name" to "Ann", "mobile" to mobile, "content" to "tea")
        val main = launchMain().get()
        waitUntil { main.badge(1).text.toString() == "1" }
        assertEquals(View.VISIBLE, main.badge(1).visibility)
        assertEquals("0", main.badge(3).text.toString())
        assertEquals(View.INVISIBLE, main.badge(3).visibility)

        // a new moment: getSum(true) shows the small dot, and the system-message count on tab 2
        val dot = main.tab(1).findViewById<View>(R.id.bottom_dot_small).apply { visibility = View.INVISIBLE }
        main.badge(2).text = "0"
        api("talent", "addMoments", "key" to talentKey, "content" to "new moment")
        EventBus.getDefault().post(DynamicMessageEvent())
        waitUntil { dot.visibility == View.VISIBLE }
        // The count is read straight from getSum to match tab 2's badge against what the server
        // reports.
        val sum = api("common", "getSum", "key" to key).datas()["new_msg"].asInt
        assertTrue(sum > 0)
        assertEquals("$sum", main.badge(2).text.toString())
        assertEquals(View.VISIBLE, main.badge(2).visibility)

        // tab 1 with a count: to the top, count cleared; again: to the top, dot hidden; again: nothing
        val seen = record {
            main.tapTab(1)
            assertEquals(View.INVISIBLE, main.badge(1).visibility)
            assertEquals(View.VISIBLE, dot.visibility)
            main.tab(1).performClick()
            settle(100)
            assertEquals(View.INVISIBLE, dot.visibility)
            main.tab(1).performClick()
            main.tapTab(2)
        }
        // Six entries in total: each of the first two tab-1 taps adds hidden and moments, the
        // third adds nothing, and tab 2 with a count adds hidden and sysmsg.
        assertEquals(listOf("hidden", "moments", "hidden", "moments", "hidden", "sysmsg"), seen)
        assertEquals(View.INVISIBLE, main.badge(2).visibility)
        // The newest moment is the one this test added, and deleting it restores the moments list
        // for other tests.
        val newest = api("moments", "getMomentsList").datas().getAsJsonArray("momentsList")[0].asJsonObject
        api("moments", "delMoments", "key" to talentKey, "id" to newest["moments_id"].asString)
    }

    /**
     * A first press only shows the R.string.out toast. After 2.1 s the window has passed, so the
     * second press counts as a first press again and does not finish. The third press comes at
     * once and finishes.
     */
    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = launchMain().get()
        main.onBackPressed()
        settle(100)
        assertEquals(main.getString(R.string.out), lastToast())
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * Hands PushAgent a UMessage as if it had been delivered. The message carries the given
     * display type and title, a fixed text and an extra "type" key.
     */
    private fun push(type: String, display: String, title: String) = PushAgent.getInstance(app).receive(app, UMessage().apply {
        display_type = display
        this.title = title
        text = "有人评论了你的动态"
        extra = mapOf("type" to type)
    })

    @Test
    fun pushAsksNewMsgRefreshesTheBadgesAndNotifies() {
        val commenter = signUp(freshMobile())
        // Each call adds one more comment on moment 502 by a fresh account. The badge steps show
        // that each call means one more new message for 13800000002.
        val comment = { api("moments", "addComment", "key" to commenter, "moments_id" to "502", "content" to "hi") }
        comment()
        login("13800000002")
        api("common", "applyTalent", "name" to "李山", "mobile" to "13800000002", "content" to "川菜")
        val key = SPUtil.getString(app, "key")
        // The server count before any push, which tab 3's badge must show once the main screen
        // loads.
        val count = newMsgCount(key)
        val main = launchMain().get()
        waitUntil { main.badge(3).text.toString() == "$count" }
        main.badge(2).text = "0"
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))

        // a notification push of type new_msg: the count is asked again, getSum refreshes tab 2, the notification shows
        comment()
        push("new_msg", "notification", "新评论")
        waitUntil { main.badge(3).text.toString() == "${count + 1}" }
        val sum = api("common", "getSum", "key" to key).datas()["new_msg"].asInt
        assertTrue(sum > 0)
        waitUntil { main.badge(2).text.toString() == "$sum" }
        // Inflates the single notification's RemoteViews into a FrameLayout so its texts can be
        // read. single() also demands that a later push replaces the notification instead of
        // adding one.
        val shown = { nm.allNotifications.single().contentView.apply(app, FrameLayout(app)) }
        assertEquals(R.layout.notification_view, nm.allNotifications.single().contentView.layoutId)
        assertEquals("新评论", shown().findViewById<TextView>(R.id.notification_title).text.toString())
        assertEquals("有人评论了你的动态", shown().findViewById<TextView>(R.id.notification_text).text.toString())

        // a custom push of another type asks nothing, replaces the notification with its own
        comment()
        main.badge(2).text = "0"
        push("order", "custom", "订单")
        waitUntil { main.badge(2).text.toString() == "$sum" }
        // The half-second settle gives a new_msg request time to land. Tab 3 still showing count +
        // 1 afterwards shows that none was made.
        settle(500)
        assertEquals("${count + 1}", main.badge(3).text.toString())
        assertEquals("订单", shown().findViewById<TextView>(R.id.notification_title).text.toString())
        push("new_msg", "custom", "新评论")
        // Three comments in all since count was taken: the first is already counted, so this
        // custom new_msg push brings the badge to count + 2.
        waitUntil { main.badge(3).text.toString() == "${count + 2}" }
    }

    /**
     * PopWindowUtil keeps its popup in a private static field, read here by reflection. After the
     * first screen is destroyed, showing the popup again must build it on the second screen and
     * call the new DelInterface.
     */
    @Test
    fun theDeletePopupOfAClosedScreenIsNotShownAgain() {
        val popup = { PopWindowUtil::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(null) as PopupWindow? }
        val first = launch(ForgetPSWActivity::class.java)
        PopWindowUtil.showDelPop(PopWindowUtil.DelInterface {}, first.get())
        popup()!!.contentView.findViewById<View>(R.id.del_cancle).performClick()
        first.pause().stop().destroy()
        val second = launch(ForgetPSWActivity::class.java).get()
        var deleted = false
        PopWindowUtil.showDelPop(PopWindowUtil.DelInterface { deleted = true }, second)
        assertSame(second, popup()!!.contentView.context)
        popup()!!.contentView.findViewById<View>(R.id.del_delete).performClick()
        assertTrue(deleted)
    }
}
