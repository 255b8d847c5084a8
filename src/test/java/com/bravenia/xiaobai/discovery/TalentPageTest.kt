/*
 * Exercises MyHomepagActivity against `stub`: its header, goods and moments lists, the play
 * counter, the check-dates request that leads to the booking calendar, following, the owner's own
 * page and moments paging. Each test opens the page with a talentId and waits for the header name
 * before asserting. Header views are reached through headerView because they live in the list's
 * header, not in the activity's layout. Some tests change stub rows directly under the stub's lock
 * and restore them in finally.
 */
package com.bravenia.xiaobai.discovery

import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.moments.answering
import kotlinx.android.synthetic.main.activity_myhomepag.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MyHomepagActivity, opened with the extras that the home list's cards send. */
@RunWith(RobolectricTestRunner::class)
class TalentPageTest {
    @get:org.junit.Rule val drained = Drained()

    /**
     * Returns only after the header name is filled in, so the talent's data has arrived.
     */
    private fun page(id: String) = open(MyHomepagActivity::class.java, "talentId" to id).also { p -> waitUntil { p.head<TextView>(R.id.talent_name).text.isNotEmpty() } }

    /**
     * Header views belong to headerView, not to the activity's content, so lookups go through it.
     */
    private fun <T : View> MyHomepagActivity.head(id: Int) = headerView!!.findViewById<T>(id)

    private fun MyHomepagActivity.shown(id: Int) = head<View>(id).visibility == View.VISIBLE

    @Test
    fun talentPageShowsProfileVideoGoodsMomentsAndChecksDates() {
        val page = page("1")
        fun text(id: Int) = page.head<TextView>(id).text.toString()
        assertEquals(name("1"), text(R.id.talent_name))
        // The comments button text embeds the count shown in comment_num.
        assertEquals("评价(${text(R.id.comment_num)})", text(R.id.commnmets_bt))
        // Price is shown per day: 300/天 for talent 1.
        assertEquals("300/天", page.talent_price.text.toString())
        assertEquals(View.VISIBLE, page.bottom_rl.visibility)
        // A visitor's page hides the edit entry.
        assertFalse(page.shown(R.id.home_edit))
        // Talent 1 lists two goods in the header list.
        assertEquals(2, page.head<RecyclerView>(R.id.detail_home_rlv).adapter!!.itemCount)
        // The stub keeps moments oldest first; reversed gives newest first, and the first page
        // shows 10 of them.
        val moments = rows("moments").filter { it["talent_id"].asString == "1" }.map { it["moments_content"].asString }.reversed()
        assertEquals(moments.take(10), page.dynamicListAdapter.mDatas.map { it.moments_content })

        // a play counts on the server
        val plays = member("1")["talent_video_times"].asLong
        assertEquals("$plays", text(R.id.home_view))
        page.head<ViewGroup>(R.id.home_video).getChildAt(1).performClick()
        waitUntil { member("1")["talent_video_times"].asLong == plays + 1 }

        // check dates: the busy days go to the booking calendar
        page.button_check_date.performClick()
        // The button comes back enabled once the request has returned.
        waitUntil { page.button_check_date.isEnabled }
        val calendar = page.started()
        assertEquals(CalendarSelectActivity::class.java.name, calendar.component!!.className)
        assertEquals(busyDays("1"), calendar.getStringArrayListExtra(CalendarSelectActivity.TALENT_TALENT_TIME))
        assertEquals("1", calendar.getStringExtra("talentId"))
        // The day price and the people limit travel as extras: 300 and 5 for talent 1.
        assertEquals("300", calendar.getStringExtra(JoinActivity.TALENT_PRICES))
        assertEquals(5, calendar.getIntExtra(JoinActivity.TALENT_LIMIT_PEOPEL, 0))

        page.head<View>(R.id.commnmets_bt).click()
        assertEquals("1", page.opened<CommentsDetailActivity>().talentId)
        page.head<View>(R.id.gongnue_bt).click()
        page.opened<AllTalentGonglueActivity>()
        page.head<View>(R.id.share_bt).click()
        page.opened<ShareUrlActivity>()
    }

    @Test
    fun followNeedsLoginAndUnfollowAsksFirst() {
        // Signed out, tapping follow on talent 3's page ends with the box unchecked and the login
        // screen started.
        val guest = page("3").head<CheckBox>(R.id.attention_value)
        guest.tap()
        waitUntil { !guest.isChecked }
        assertEquals(LoginByCodeActivity::class.java, (guest.context as MyHomepagActivity).startedClass())

        signIn("13900000011")
        // Ensures member 11 starts out not following talent 3.
        unfollow("11", "3")
        val box = page("3").head<CheckBox>(R.id.attention_value)
        assertFalse(box.isChecked)
        box.tap()
        waitUntil { following("11", "3") }

        box.tap()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("确定不再关注${name("3")}吗？", ask.findViewById<TextView>(R.id.text_tv).text.toString())
        // Cancel keeps the follow: the box stays checked and the dialog closes.
        ask.findViewById<View>(R.id.cancle_tv).click()
        assertTrue(box.isChecked && !ask.isShowing && following("11", "3"))
        box.tap()
        // Confirming removes the follow on the server, after which the box unchecks.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        waitUntil { !following("11", "3") }
        assertFalse(box.isChecked)
    }

    @Test
    fun aTalentsOwnPageEditsAndPagesItsMoments() {
        // Eleven extra moments for talent 2 push its list past one page of 10.
        val extra = (1..11).map { """{"moments_id": "m9$it", "talent_id": "2", "moments_content": "分页动态$it", "time": 1, "images": [], "praise": [], "comments": []}""" }
        withRows("moments", extra) {
            // Signed in as talent 2, the page is the owner's own.
            signIn("13800000002")
            val own = page("2")
            assertTrue(own.shown(R.id.home_edit))
            // The owner sees no booking bar, follow box or comments button.
            assertFalse(own.bottom_rl.visibility == View.VISIBLE || own.shown(R.id.attention_value) || own.shown(R.id.commnmets_bt))
            // Total of talent 2's moments in the stub, seed plus extras.
            val all = rows("moments").count { it["talent_id"].asString == "2" }
            waitUntil { own.dynamicListAdapter.size == 10 }
            own.myhomepag_rc.scrollToEnd()
            waitUntil { own.dynamicListAdapter.size == all }
            // The last row after paging is a seeded moment, as expected with newest-first order.
            assertEquals("新发现一家老字号担担面", own.dynamicListAdapter.mDatas.last().moments_content)
            own.head<View>(R.id.home_edit).click()
            own.opened<EditDynamicActivity>()

            // another talent's page: comments, but no follow and no booking
            val other = page("1")
            assertTrue(other.shown(R.id.commnmets_bt))
            // Another talent's page shows comments but neither follow nor booking.
            assertFalse(other.shown(R.id.attention_value) || other.bottom_rl.visibility == View.VISIBLE)
        }
    }

    @Test
    fun checkDatesRefusedByTheServerIsToldAndOpensNoCalendar() {
        val page = page("1")
        // Marks talent 1 as not a talent on the server, under the stub's lock.
        synchronized(stub) { member("1").addProperty("talent", false) }
        try {
            page.button_check_date.performClick()
            waitUntil { page.button_check_date.isEnabled && lastToast() == "达人不存在" }
            // The refused request starts no activity.
            assertEquals(null, shadowOf(page).nextStartedActivity)
        } finally {
            // Restored in finally so that later tests see talent 1 as a talent again.
            synchronized(stub) { member("1").addProperty("talent", true) }
        }
    }

    @Test
    fun aLaterPageWithNoDataKeepsTheMomentsAndStopsLoading() {
        // Eleven extras give a second page to ask for.
        val extra = (1..11).map { """{"moments_id": "m8$it", "talent_id": "2", "moments_content": "无数据页$it", "time": 1, "images": [], "praise": [], "comments": []}""" }
        withRows("moments", extra) {
            val page = page("2")
            waitUntil { page.dynamicListAdapter.size == 10 && page.myhomepag_rc.isLoadMoreEnabled }
            // answering is given BaseActivity.NODATAS and hands the block a counter, served, that
            // it waits on until a reply has gone out.
            answering(BaseActivity.NODATAS) { served ->
                page.myhomepag_rc.scrollToEnd()
                waitUntil { served.get() > 0 }
                // settle lets the app handle the reply before the list is checked.
                settle()
            }
            assertEquals(10, page.dynamicListAdapter.size)
            assertFalse(page.myhomepag_rc.isLoadMoreEnabled)
            // Load-more is off and its footer is hidden as well.
            assertEquals(LoadMoreFooterView.Status.GONE, page.myhomepag_rc.loadMoreStatus)
        }
    }
}
