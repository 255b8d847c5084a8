/*
 * Exercises the system message list in the third bottom tab: pages of ten rows, load-more to the
 * end, pull-to-refresh that marks messages read, and a push that badges the tab so that a retap
 * scrolls up and refreshes. Messages are created on the server by submitting talent applications
 * with a member's mobile, and count gives the total the list should reach once fully loaded. dots
 * pairs each on-screen row's unread dot with its message's msg_status, so tests can check that the
 * dot follows the data.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.fragment.SecondFragment
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagesTabTest {
    @get:Rule val drained = Drained()

    /** The member's system messages on the server: their own and everyone's. */
    private fun count(mobile: String) = member(mobile)["member_id"].asString.let { id -> records("sysmsg").count { it["member_id"].asString in listOf("", id) } }

    /** An application with the member's mobile brings the member a system message. */
    private fun newMessages(mobile: String, n: Int) = repeat(n) { call("common", "applyTalent", "name" to "林白", "mobile" to mobile, "content" to "熟悉胡同") }

    private fun messagesTab(): Pair<MainActivity, SecondFragment> {
        val main = launchMain().get()
        // The click goes to the tab's custom view, as a tap would; settle lets the fragment attach
        // before it is looked up, and single fails unless exactly one SecondFragment is present.
        main.main_bottom.getTabAt(2)!!.customView!!.performClick()
        settle(300)
        return main to main.supportFragmentManager.fragments.filterIsInstance<SecondFragment>().single()
    }

    /** Lets the list lay out and scroll (frames need the clock to move). */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))

    /**
     * Adapter positions 0 and 1 hold rows ahead of the messages, which is why dots offsets by 2
     * and the tests compare against 2.
     */
    private fun top(tab: SecondFragment) = (tab.iRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /** For each message row on screen: (its unread dot shows, the message is unread). */
    private fun dots(tab: SecondFragment) = (0 until tab.msgListAdapter.itemCount).mapNotNull { i ->
        tab.iRecyclerView.findViewHolderForAdapterPosition(i + 2)?.let {
            (it.itemView.findViewById<View>(R.id.sysmsg_unread).visibility == View.VISIBLE) to (tab.msgListAdapter.getData(i).msg_status == 0)
        }
    }

    /**
     * Four large scrolls, each followed by a settle, give load-more several chances to fetch the
     * remaining pages.
     */
    private fun scrollToEnd(tab: SecondFragment) = repeat(4) {
        tab.iRecyclerView.scrollBy(0, 100000)
        settle(300)
    }

    @Test
    fun signInLoadsPagesThenPullRefreshesThemRead() {
        val (_, tab) = messagesTab()
        // Before sign-in, the server refuses the list request and the list stays empty.
        waitUntil { lastToast() == "请重新登录" }
        assertEquals(0, tab.msgListAdapter.itemCount)

        val mobile = newMember()
        // Eleven messages make more than one page of ten.
        newMessages(mobile, 11)
        signIn(mobile)
        waitUntil { tab.msgListAdapter.itemCount > 0 }
        assertEquals(10, tab.msgListAdapter.itemCount)
        assertEquals("您的达人申请已提交，我们会尽快与您联系", tab.iRecyclerView.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.sysmsg_content).text.toString())
        assertTrue(dots(tab).all { it.first == it.second })
        scrollToEnd(tab)
        assertEquals(count(mobile), tab.msgListAdapter.itemCount)
        // With every message loaded, load-more is switched off.
        assertFalse(tab.iRecyclerView.isLoadMoreEnabled)

        tab.iRecyclerView.scrollToPosition(0)
        frames()
        val t = SystemClock.uptimeMillis()
        // A drag from near the top to near the bottom, with the list at position 0, triggers
        // pull-to-refresh.
        tab.iRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        tab.iRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50f, tab.iRecyclerView.height - 10f, 0))
        waitUntil { !tab.iRecyclerView.isRefreshing }
        // A refresh reloads only the first page.
        assertEquals(10, tab.msgListAdapter.itemCount)
        frames()
        // After the refresh no visible row shows an unread dot; isNotEmpty keeps the check from
        // passing with nothing on screen.
        assertTrue(dots(tab).isNotEmpty() && dots(tab).none { it.first })
    }

    @Test
    fun retapWithNewMessagesScrollsUpAndRefreshes() {
        val mobile = newMember()
        newMessages(mobile, 12)
        signIn(mobile)
        val (main, tab) = messagesTab()
        waitUntil { tab.msgListAdapter.itemCount == 10 }
        scrollToEnd(tab)
        assertEquals(count(mobile), tab.msgListAdapter.itemCount)
        // Above 2 means the list has scrolled past the first message.
        assertTrue(top(tab) > 2)

        newMessages(mobile, 1)
        // A push with type sysmsg raises the tab's badge to 1.
        PushAgent.getInstance(main).receive(main, UMessage().apply { title = "小白旅行"; text = "您有一条新消息"; extra = mapOf("type" to "sysmsg") })
        val badge = main.main_bottom.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.bottom_dot)
        waitUntil { badge.text.toString() == "1" }
        assertEquals(View.VISIBLE, badge.visibility)
        main.main_bottom.getTabAt(2)!!.customView!!.performClick()
        settle(300)
        waitUntil { !tab.iRecyclerView.isRefreshing }
        frames()
        // Retapping the tab while it has a badge scrolls back to the top, reloads the first page,
        // and resets the badge to 0.
        assertTrue(top(tab) <= 2)
        assertEquals(10, tab.msgListAdapter.itemCount)
        assertEquals("0", badge.text.toString())
    }
}
