/*
 * Covers the moments feed in the search tab. The Api helper posts, deletes and queries moments,
 * members, praises and comments on the server. Each test creates its own moments and members,
 * signs in where needed, opens the main activity and finds the feed fragment. It then drives rows
 * by click and press and checks both the row views and the server's state. Created moments are
 * deleted at the end, in finally blocks where a failure could leave them behind, since tests
 * expect their newest post in row 0.
 */
package com.bravenia.xiaobai.moments

import com.bravenia.xiaobai.Drained
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.DynamicDetailActivity
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.offline
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import kotlinx.android.synthetic.main.activity_dynamic_detail.*
import kotlinx.android.synthetic.main.dynamic_fragement.view.*
import kotlinx.android.synthetic.main.item_list_dynamic.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The moments feed (动态 page of the search tab): list, paging, likes, comments and replies. */
@RunWith(RobolectricTestRunner::class)
class MomentsFeedTest {
    @get:Rule val drained = Drained()

    @Test
    fun feedShowsDecodedMomentsPagesAndRefreshesOnSignIn() {
        // Ten posts plus the long one make 11 new moments, enough for more than one page.
        val ids = (1..10).map { Api.post("job12 翻页 $it") }.toMutableList()
        // Over 200 characters, long enough to be cut to six lines; the leading % checks that the
        // text comes back unchanged.
        val long = "50% 的" + "长".repeat(210)
        ids += Api.post(long)
        val (mobile, key) = Api.member("小周")
        // The member likes the newest moment, the long one, before anyone signs in.
        Api.call("moments", "addPraise", "key" to key, "moments_id" to ids.last())
        try {
            val main = launchMain().get()
            val f = feed(main)
            val rv = f.iRecyclerView
            assertEquals(10, f.dynamicListAdapter.itemCount)
            // Row 0 is the newest moment, the long one.
            val row = rv.row(0)
            assertEquals(Api.TALENT_NAME, row.publisher_tv.text.toString())
            assertEquals(long, row.moment_tv.text.toString())
            // long text: 6 lines with 全文, which toggles to 收起 and back
            assertEquals(6, row.moment_tv.maxLines)
            assertEquals("全文", row.show_all_tv.text.toString())
            click(row.show_all_tv)
            assertEquals("收起", row.show_all_tv.text.toString())
            assertEquals(Int.MAX_VALUE, row.moment_tv.maxLines)
            click(row.show_all_tv)
            assertEquals("全文", row.show_all_tv.text.toString())
            // A short moment shows no 全文 toggle.
            assertEquals(View.GONE, rv.row(1).show_all_tv.visibility)
            // signed out the member's like does not show; signing in reloads the list as the member
            assertFalse(rv.row(0).checkbox.isChecked)
            signIn(mobile)
            // Signing in reloads the list with the member's key, so the like now shows as checked.
            waitUntil { rv.row(0).checkbox.isChecked }
            // scrolling down loads the following pages, in the server's order
            val all = Api.feed()
            // Tries at most 21 times, scrolling and then waiting 300 ms, and stops scrolling once
            // the adapter holds as many moments as the server.
            for (i in 0..20) if (f.dynamicListAdapter.itemCount < all.size) {
                rv.scrollBy(0, 4000)
                settle(300)
            }
            // Same ids in the same order, so the pages neither skip nor repeat a moment.
            assertEquals(all, f.dynamicListAdapter.mDatas.map { it.moments_id })
            // a picture opens full screen (seed moment 501 has two)
            val grid = rv.row(all.indexOf("501")).images_gr
            assertEquals(2, grid.adapter.count)
            click(grid.getChildAt(0))
            val pop = latestPopup()!!
            assertTrue(pop.isShowing)
            // The popup numbers the moment's two images from 1.
            assertEquals("1/2", pop.contentView.findViewById<TextView>(R.id.pic_text).text.toString())
        } finally {
            ids.forEach { Api.delete(it) }
        }
    }

    @Test
    fun likeAndUnlikeFromTheRowAndFromTheDetail() {
        val id = Api.post("job12 点赞")
        val (mobile, _) = Api.member("小赞")
        signIn(mobile)
        val main = launchMain().get()
        // The new moment is the newest, so it sits in row 0.
        val row = feed(main).iRecyclerView.row(0)
        assertFalse(row.checkbox.isChecked)
        press(row.checkbox)
        // The praise line shows the member's name once the server confirms the like.
        waitUntil { row.praise_tv.text.toString() == "小赞" }
        assertTrue(row.checkbox.isChecked)
        assertTrue(row.praise_tv.isShown)
        assertEquals(listOf("小赞"), Api.praisers(id))
        press(row.checkbox)
        waitUntil { !row.praise_tv.isShown }
        assertFalse(row.checkbox.isChecked)
        // Unliking empties the server's praise list and hides the line.
        assertEquals(listOf<String>(), Api.praisers(id))
        // the server refuses (the moment was deleted meanwhile): the box goes back
        Api.delete(id)
        press(row.checkbox)
        waitUntil { lastToast() == "动态不存在" }
        assertFalse(row.checkbox.isChecked)
        // After the refusal the box is unchecked and usable again.
        assertTrue(row.checkbox.isEnabled)

        val id2 = Api.post("job12 详情点赞")
        // The detail screen is opened directly with the moment id in the id extra.
        val d = launch(DynamicDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity::class.java).putExtra("id", id2)).get()
        waitUntil { d.moments_content.text.toString() == "job12 详情点赞" }
        press(d.dynamic_like)
        waitUntil { d.praise.text.toString() == "小赞" }
        assertTrue(d.praise.isShown)
        assertEquals(listOf("小赞"), Api.praisers(id2))
        press(d.dynamic_like)
        // In the detail, unliking hides the whole praise row.
        waitUntil { !d.praise_ll.isShown }
        assertEquals(listOf<String>(), Api.praisers(id2))
        Api.delete(id2)
    }

    @Test
    fun commentReplyAndDeleteFromTheFeed() {
        val id = Api.post("job12 评论")
        // Another member comments first, giving a line to reply to.
        Api.comment(Api.member("老李").second, id, "真美")
        val (mobile, _) = Api.member("小周")
        signIn(mobile)
        val main = launchMain().get()
        val f = feed(main)
        val fv = f.view!!
        // Maps each comment line's text to its view, read from row 0's comment_ll.
        fun lines() = lines(f.iRecyclerView.row(0).comment_ll)
        assertEquals(listOf("老李: 真美"), lines().keys.toList())

        click(f.iRecyclerView.row(0).replay_iv)
        assertTrue(fv.board_rl.isShown)
        // Replying to the moment itself addresses its publisher.
        assertEquals("回复 ${Api.TALENT_NAME}", fv.board_ed.hint.toString())
        // board_face swaps the keyboard for the emoji grid; an emoji goes in at the cursor
        press(fv.board_face)
        // The first press leaves the grid hidden; it shows only after the second press and 300 ms.
        assertEquals(View.GONE, fv.ronggridview.visibility)
        press(fv.board_face)
        later(300)
        assertEquals(View.VISIBLE, fv.ronggridview.visibility)
        fv.board_ed.setText("好看")
        // With the cursor at 0, the emoji goes in before the typed text.
        fv.board_ed.setSelection(0)
        fv.ronggridview.performItemClick(null, 0, 0)
        assertEquals("\uD83D\uDE00好看", fv.board_ed.text.toString())
        // blank text is not sent and the box stays open
        fv.board_ed.setText("  ")
        // Whitespace only is not sent.
        click(fv.board_send)
        assertTrue(fv.board_rl.isShown)
        fv.board_ed.setText("好看")
        click(fv.board_send)
        waitUntil { "小周: 好看" in lines() }
        // A sent comment closes the box and is stored after the existing one.
        assertFalse(fv.board_rl.isShown)
        assertEquals(listOf("真美", "好看"), Api.comments(id))

        // another member's comment opens the reply box for that member
        click(lines()["老李: 真美"]!!)
        assertEquals("回复 老李", fv.board_ed.hint.toString())
        fv.board_ed.setText("谢谢")
        click(fv.board_send)
        // A reply line reads as the replier, 回复, the addressee, then the text.
        waitUntil { "小周回复 老李: 谢谢" in lines() }
        assertEquals(listOf("真美", "好看", "谢谢"), Api.comments(id))

        // one's own reply, then one's own comment, go after the delete popup
        click(lines()["小周回复 老李: 谢谢"]!!)
        // Tapping one's own line opens the delete popup, which confirmDelete answers.
        confirmDelete()
        waitUntil { "小周回复 老李: 谢谢" !in lines() }
        click(lines()["小周: 好看"]!!)
        confirmDelete()
        waitUntil { lines().keys.toList() == listOf("老李: 真美") }
        // Both own entries are gone from the server; only 老李's comment remains.
        assertEquals(listOf("真美"), Api.comments(id))
        Api.delete(id)
    }

    @Test
    fun aCommentThatFailsOfflineIsReportedAndKeptInTheBox() {
        val id = Api.post("job12 断网")
        signIn(Api.member("小断").first)
        val main = launchMain().get()
        val f = feed(main)
        val fv = f.view!!
        click(f.iRecyclerView.row(0).replay_iv)
        fv.board_ed.setText("好看")
        // Only the send runs offline, so the later checks and the cleanup still reach the server.
        offline { click(fv.board_send) }
        waitUntil { lastToast() == main.getString(R.string.error_net) }
        // The typed text stays in the box for another try.
        assertEquals("好看", fv.board_ed.text.toString())
        // Nothing was stored on the server.
        assertEquals(listOf<String>(), Api.comments(id))
        Api.delete(id)
    }

    @Test
    fun aLikeBoxHeldWhileTheFeedRefreshesLeavesTheOldMomentsLikeAlone() {
        val liked = Api.post("job g1 已赞")
        val (mobile, key) = Api.member("小持")
        Api.call("moments", "addPraise", "key" to key, "moments_id" to liked)
        signIn(mobile)
        val f = feed(launchMain().get())
        val box = f.iRecyclerView.row(0).checkbox
        assertTrue(box.isChecked)
        // a finger rests on the like box while the refreshed list brings a newer moment into its row
        val newer = Api.post("job g1 新的")
        // The box is held pressed across the refresh, so its row is rebound while it is touched.
        box.isPressed = true
        f.iRecyclerView.isRefreshing = true
        // Waits until the refresh has finished and the newer moment is first.
        waitUntil { !f.iRecyclerView.isRefreshing && f.dynamicListAdapter.getData(0).moments_id == newer }
        settle(300)
        box.isPressed = false
        // The rebound row shows the newer, unliked moment, and the old like stays on the server.
        assertFalse(box.isChecked)
        assertEquals(listOf("小持"), Api.praisers(liked))
        Api.delete(liked)
        Api.delete(newer)
    }

    @Test
    fun leavingRightAfterClosingTheEmojiGridDoesNotCrash() {
        val (mobile, _) = Api.member("小走")
        signIn(mobile)
        val main = launchMain()
        val f = feed(main.get())
        val fv = f.view!!
        click(f.iRecyclerView.row(0).replay_iv)
        press(fv.board_face)
        press(fv.board_face)
        // The activity is torn down right after the grid toggles, while its delayed work is still
        // posted.
        main.pause().stop().destroy()
        // Running 300 ms of delayed work after destroy must not crash; the fragment's view is gone
        // by then.
        later(300)
        assertNull(f.view)
    }

    @Test
    fun aLaterPageWithNoDataKeepsTheFeedAndStopsLoading() {
        // Ten new posts fill the first page of 10.
        val ids = (1..10).map { Api.post("job 翻页 $it") }
        try {
            val f = feed(launchMain().get())
            // Load-more is still on after the first page, so scrolling asks for the next one.
            waitUntil { f.dynamicListAdapter.itemCount == 10 && f.iRecyclerView.isLoadMoreEnabled }
            answering(BaseActivity.NODATAS) { served ->
                f.iRecyclerView.scrollBy(0, 100000)
                waitUntil { served.get() > 0 }
                settle()
            }
            assertEquals(10, f.dynamicListAdapter.itemCount)
            // A NODATAS reply keeps the 10 rows, switches load-more off and hides the footer.
            assertFalse(f.iRecyclerView.isLoadMoreEnabled)
            assertEquals(LoadMoreFooterView.Status.GONE, f.iRecyclerView.loadMoreStatus)
        } finally {
            ids.forEach { Api.delete(it) }
        }
    }
}
