/*
 * Covers the guide lists and a talent's comment page, reading and changing the stub's tables
 * directly. Guide tests wait for a list adapter to fill, lay out a row and click it. They then
 * check the HTML loaded into the detail WebView and the guide's view counter. Comment tests add
 * the talent t80 and its evaluates rows only for the span of withRows, so the seed tables are
 * unchanged for other tests. In these lists the first data row sits at adapter position 2, as the
 * single-item checks show.
 */
package com.bravenia.xiaobai.discovery

import android.app.Activity
import android.support.design.widget.TabLayout
import android.view.*
import android.widget.*
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import com.bravenia.xiaobai.fragment.StrategyFragment
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.example.commonlibrary.utils.EncodeUtils
import kotlinx.android.synthetic.main.activity_commentsdetail.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_replymember.*
import kotlinx.android.synthetic.main.activity_strategydetail.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuidesAndCommentsTest {
    @get:org.junit.Rule val drained = Drained()

    /**
     * Reads the guide's view counter from the goods table. Opening the detail screen must raise it
     * by exactly one.
     */
    private fun times(id: String) = rows("goods").first { it["goods_id"].asString == id }["times"].asLong

    /**
     * Opens the StrategyDetailActivity that the given screen started, then waits until its WebView
     * has been handed HTML through loadDataWithBaseURL.
     */
    private fun html(from: Activity) = from.opened<StrategyDetailActivity>().strategydetaildetail_wb.let { wb ->
        waitUntil { shadowOf(wb).lastLoadDataWithBaseURL != null }
        wb.html()
    }

    /** The search tab's guides page (a page of the tab's own pager). */
    private fun guidesPage(main: MainActivity) = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<StrategyFragment>().first()

    private val talent = """{"member_id": "t80", "member_name": "评价达人", "member_mobile": "13700000080", "talent": true, "busy": []}"""

    /**
     * Evaluation n for t80 by member 11, with id "e8" + n. The counts checked below treat type "1"
     * as good and "2" as bad: eleven type-1 rows and one type-2 row read as 11 good and 1 bad.
     */
    private fun evaluate(n: Int, type: String, images: String = "") =
            """{"evaluate_id": "e8$n", "order_id": "", "talent_id": "t80", "member_id": "11", "type": "$type", "content": "评价$n", "reply": "", "images": [$images], "time": 1}"""

    @Test
    fun guidesTabListsStrategiesThatOpenTheirHtml() {
        val main = launchMain().get()
        main.main_bottom.getTabAt(1)!!.customView!!.click()
        main.findViewById<TabLayout>(R.id.tab_search_name).getTabAt(1)!!.select()
        settle(300)
        val guides = guidesPage(main)
        // The seed has four guides. Row 2 is the first card, guide 101.
        waitUntil { guides.orderListAdapter.size == 4 }
        val times = times("101")
        val card = guides.iRecyclerView.row(2)
        assertEquals(listOf("古城清晨摄影", "在游客醒来之前拍下古城", "$times"),
                listOf(R.id.strategy_item_title, R.id.strategy_item_content, R.id.strategy_item_see).map { card.findViewById<TextView>(it).text.toString() })
        card.click()
        assertTrue(html(main).contains("<p>六点在大水车集合，沿河拍摄至木府。</p>"))
        assertEquals(times + 1, times("101"))
    }

    @Test
    fun allGuidesPageOnScroll() {
        // Four seed guides plus these seven make 11. The first page holds 10, and scrolling to the
        // end loads the eleventh. Position 12 minus the two leading positions is data index 10,
        // the eleventh guide, "分页7".
        val more = (1..7).map {
            """{"goods_id": "g9$it", "talent_id": "3", "goods_name": "分页攻略$it", "goods_image_width": 400, "goods_image_hight": 300, "goods_content": {}, "goods_content_detail": "<p>分页$it</p>"}"""
        }
        withRows("goods", more) {
            val all = launch(AllTalentGonglueActivity::class.java).get()
            waitUntil { all.orderListAdapter.size == 10 }
            all.iRecyclerView.scrollToEnd()
            waitUntil { all.orderListAdapter.size == 11 }
            all.iRecyclerView.row(12).click()
            assertTrue(html(all).contains("<p>分页7</p>"))
        }
    }

    @Test
    fun guidesTabKeepsItsListWhenTheNextPageHasNoData() {
        val main = launchMain().get()
        // The extra rows exist only while the first page loads. Once withRows removes them, the
        // second page request gets no data.
        val guides = withRows("goods", (1..7).map { """{"goods_id": "g9$it", "talent_id": "3", "goods_name": "分页攻略$it", "goods_image_width": 400, "goods_image_hight": 300, "goods_content": {}}""" }) {
            main.main_bottom.getTabAt(1)!!.customView!!.click()
            main.findViewById<TabLayout>(R.id.tab_search_name).getTabAt(1)!!.select()
            settle(300)
            guidesPage(main).also { g -> waitUntil { g.orderListAdapter.size == 10 } }
        }
        // the extra guides are gone: the second page answers no data
        guides.iRecyclerView.scrollToEnd()
        // The list keeps its 10 guides, turns off load-more and shows the end footer.
        waitUntil { !guides.iRecyclerView.isLoadMoreEnabled }
        assertEquals(10, guides.orderListAdapter.size)
        assertEquals(LoadMoreFooterView.Status.THE_END, guides.iRecyclerView.loadMoreStatus)
    }

    /**
     * A talent with no evaluates still brings up commments_datas_ll. A guest sees no reply button.
     * Signed in as t80 through the Me tab, the talent sees 10 rows, then 11 after scrolling.
     * Picture 2 of the two-image evaluation opens as "2/2". The bad filter leaves only e812. A
     * blank reply is refused by toast, while a real one is saved URL-encoded on the server. The
     * result reloads the row with the talent's name and the reply, and the reply button is hidden.
     */
    @Test
    fun aTalentPagesItsCommentsSeesPicturesAndReplies() = withRows("members", listOf(talent)) {
        val empty = open(CommentsDetailActivity::class.java, "talentId" to "t80")
        waitUntil { empty.commments_datas_ll.visibility == View.VISIBLE }
        withRows("evaluates", (1..10).map { evaluate(it, "1") } + evaluate(11, "1", "\"a.jpg\", \"b.jpg\"") + evaluate(12, "2")) {
            val guest = open(CommentsDetailActivity::class.java, "talentId" to "t80")
            waitUntil { guest.commentsListAdapter.size == 10 }
            assertEquals(View.GONE, guest.commments_irc.row(2).findViewById<View>(R.id.talent_to_reply).visibility)
            signIn("13700000080")
            val main = launchMain().get()
            main.main_bottom.getTabAt(3)!!.customView!!.performClick()
            val me = main.supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().first()
            waitUntil { !me.shouldToLogin }
            me.view!!.findViewById<View>(R.id.comments_management).click()
            val comments = main.opened<CommentsDetailActivity>()
            waitUntil { comments.commentsListAdapter.size == 10 }
            assertEquals("好评(11) 差评(1)", "${comments.good_num.text} ${comments.bad_num.text}")
            val first = comments.commments_irc.row(2)
            assertEquals("评价11", first.findViewById<TextView>(R.id.content_tv).text.toString())
            first.findViewById<View>(R.id.commmets_img2).performClick()
            val big = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertEquals("2/2", big.contentView.findViewById<TextView>(R.id.pic_num_tv).text.toString())
            big.contentView.findViewById<View>(R.id.close_pop_iv).performClick()
            assertFalse(big.isShowing)
            comments.commments_irc.scrollToEnd()
            waitUntil { comments.commentsListAdapter.size == 11 }

            comments.bad_num.performClick()
            waitUntil { comments.commentsListAdapter.mDatas.map { it.evaluate_id } == listOf("e812") }
            val bad = comments.commments_irc.row(2)
            assertEquals(View.GONE, bad.findViewById<View>(R.id.evaluate_reply_ll).visibility)
            bad.findViewById<View>(R.id.talent_to_reply).click()
            // The request is peeked before opened() takes it, because receiveResult later needs
            // the same intent.
            val request = shadowOf(comments).peekNextStartedActivityForResult().intent
            val reply = comments.opened<ReplyMemberActivity>()
            assertEquals("e812", reply.id)
            reply.edit_ed.type("  ")
            reply.tool_right.performClick()
            assertEquals(reply.getString(R.string.error_raply), lastToast())
            reply.edit_ed.type("谢谢反馈，下次准时")
            reply.tool_right.performClick()
            waitUntil { reply.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(reply).resultCode)
            assertEquals("谢谢反馈，下次准时", EncodeUtils.urlDecode(rows("evaluates").first { it["evaluate_id"].asString == "e812" }["reply"].asString))

            shadowOf(comments).receiveResult(request, Activity.RESULT_OK, null)
            // Waiting on the first item's reply shows that the OK result reloaded the data.
            waitUntil { comments.commentsListAdapter.mDatas.first().evaluate_reply.isNotEmpty() }
            val replied = comments.commments_irc.row(2)
            assertEquals("评价达人:\t谢谢反馈，下次准时", listOf(R.id.talent_name, R.id.evaluate_reply).joinToString("") { replied.findViewById<TextView>(it).text })
            assertEquals(View.GONE, replied.findViewById<View>(R.id.talent_to_reply).visibility)
        }
    }

    /**
     * The bad filter reuses the row that showed e821's three pictures for e822, which has one
     * picture. The unused image views must lose their click listeners, and picture 1 must open as
     * "1/1".
     */
    @Test
    fun aRecycledCommentRowDropsThePicturesItDoesNotUse() = withRows("members", listOf(talent)) {
        withRows("evaluates", listOf(evaluate(21, "1", "\"a.jpg\", \"b.jpg\", \"c.jpg\""), evaluate(22, "2", "\"d.jpg\""))) {
            val comments = open(CommentsDetailActivity::class.java, "talentId" to "t80")
            waitUntil { comments.commentsListAdapter.size == 1 }
            assertTrue(comments.commments_irc.row(2).findViewById<View>(R.id.commmets_img3).hasOnClickListeners())
            comments.bad_num.performClick()
            waitUntil { comments.commentsListAdapter.mDatas.map { it.evaluate_id } == listOf("e822") }
            val row = comments.commments_irc.row(2)
            assertFalse(row.findViewById<View>(R.id.commmets_img2).hasOnClickListeners())
            assertFalse(row.findViewById<View>(R.id.commmets_img3).hasOnClickListeners())
            row.findViewById<View>(R.id.commmets_img1).performClick()
            assertEquals("1/1", shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.pic_num_tv).text.toString())
        }
    }

    @Test
    fun theReplyPageClosesWithoutAnIdAndStaysOpenWhenTheServerRefuses() = withRows("members", listOf(talent)) {
        val none = launch(ReplyMemberActivity::class.java).get()
        assertTrue(none.isFinishing)
        assertEquals(none.getString(R.string.error_pinlun), lastToast())
        withRows("evaluates", listOf(evaluate(31, "2").replace("\"talent_id\": \"t80\"", "\"talent_id\": \"3\""))) {
            signIn("13700000080")
            val reply = open(ReplyMemberActivity::class.java, "id" to "e831")
            reply.edit_ed.type("不是我的评价")
            reply.tool_right.performClick()
            waitUntil { lastToast() == "只能回复自己的评价" }
            assertFalse(reply.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(reply).resultCode)
        }
    }
}
