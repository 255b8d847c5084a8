/*
 * Exercises the moments screens under Robolectric against a server reached over HTTP. Each case is
 * set up through Api calls (posting moments, creating members, commenting), and then the app's
 * views and the server's state are checked side by side. A test signs a user in, opens or
 * navigates to an activity and waits for its adapter to fill. It reaches list rows through row(),
 * which scrolls the recycler before taking the view holder. The answering helper at the end swaps
 * the base URL system property so that one block of a test talks to a local throwaway server
 * instead.
 */
package com.bravenia.xiaobai.moments

import com.bravenia.xiaobai.Drained
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.CommentsTalentDatailActivity
import com.bravenia.xiaobai.activity.DynamicDetailActivity
import com.bravenia.xiaobai.activity.EditDynamicActivity
import com.bravenia.xiaobai.activity.MyDynamicActivity
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.activity.MyOurDynamicActivity
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.offline
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import com.sun.net.httpserver.HttpServer
import kotlinx.android.synthetic.main.activity_dynamic_detail.*
import kotlinx.android.synthetic.main.fragment_third.view.*
import kotlinx.android.synthetic.main.item_edit_dynamic_grid.view.*
import kotlinx.android.synthetic.main.item_list_dynamic.view.*
import kotlinx.android.synthetic.main.layout_homepage.view.*
import kotlinx.android.synthetic.main.layout_our_dynamic.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

/** Comments and likes on the talent's homepage, the detail screen and My moments; posting and deleting moments. */
@RunWith(RobolectricTestRunner::class)
class MomentsScreensTest {
    @get:Rule val drained = Drained()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Typed shorthand for findViewById, used as e.v<EditText>(R.id.edit_ed).
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * The list, comment input and send button are looked up by ids that the homepage and My
     * moments screens share, so these extensions work on either activity.
     */
    private val Activity.rc get() = v<IRecyclerView>(R.id.myhomepag_rc)
    private val Activity.ed get() = v<EditText>(R.id.board_ed)
    private val Activity.send get() = v<View>(R.id.board_send)

    private fun detail(id: String) = launch(DynamicDetailActivity::class.java, Intent(app, DynamicDetailActivity::class.java).putExtra("id", id)).get()

    /**
     * Opens My moments for talentId 3 and blocks until at least one row is bound. It returns what
     * launch returns, whose get() gives the activity and whose destroy() ends it.
     */
    private fun myMoments() = launch(MyOurDynamicActivity::class.java, Intent(app, MyOurDynamicActivity::class.java).putExtra("talentId", "3"))
            .also { c -> waitUntil { c.get().dynamicListAdapter.itemCount > 0 } }

    @Test
    fun commentAndLikeOnTheHomepageTheDetailAndMyMoments() {
        // A fresh moment by the talent; later server checks use its id.
        val id = Api.post("job12 三处评论")
        // A new member who is not the talent does the liking and commenting, so the name 小王 is
        // what the rows must show.
        val (mobile, _) = Api.member("小王")
        signIn(mobile)
        // the talent's homepage, from the avatar of the moment in the feed
        val main = launchMain().get()
        // The newly posted moment is newest, so it is row 0 of the feed; its avatar leads to the
        // talent's homepage.
        click(feed(main).iRecyclerView.row(0).dynamic_iv)
        val home = next(main, MyHomepagActivity::class.java).get()
        waitUntil { home.dynamicListAdapter.itemCount > 0 }
        assertEquals(id, home.dynamicListAdapter.getData(0).moments_id)
        var row = home.rc.row(0)
        // Uses press rather than click, because the like box reacts only while isPressed is true.
        press(row.praise_cb)
        waitUntil { row.praise_tv.text.toString() == "小王" }
        assertTrue(row.praise_tv.isShown)
        click(row.comment_iv)
        // The comment icon targets the moment itself, so the hint names its author, the talent.
        assertEquals("回复 ${Api.TALENT_NAME}", home.ed.hint.toString())
        home.ed.setText("主页好")
        click(home.send)
        // Fetches the row afresh on each check instead of reusing the earlier view.
        waitUntil { "小王: 主页好" in lines(home.rc.row(0).comment_ll) }
        // Tapping one's own comment line opens the delete popup that confirmDelete answers.
        click(lines(home.rc.row(0).comment_ll)["小王: 主页好"]!!)
        confirmDelete()
        waitUntil { lines(home.rc.row(0).comment_ll).isEmpty() }
        // Deleting the comment leaves the like in place: no comments remain on the server, but 小王
        // still likes the moment.
        assertEquals(listOf<String>(), Api.comments(id))
        assertEquals(listOf("小王"), Api.praisers(id))

        // the detail screen
        val d = detail(id)
        waitUntil { d.moments_content.text.toString() == "job12 三处评论" }
        // The like made on the homepage shows as checked here too, since this screen loads the
        // moment from the server.
        assertTrue(d.dynamic_like.isChecked)
        click(d.dynamic_replay)
        assertEquals("回复 ${Api.TALENT_NAME}", d.board_ed.hint.toString())
        // A blank comment must not be sent: the input bar stays shown, and the server check below
        // finds only the later comment.
        d.board_ed.setText(" ")
        click(d.board_send)
        assertTrue(d.board_rl.isShown)
        d.board_ed.setText("详情好")
        click(d.board_send)
        waitUntil { "小王: 详情好" in lines(d.comment_ll) }
        // Exactly one comment is stored, so the blank attempt never reached the server.
        assertEquals(listOf("详情好"), Api.comments(id))
        click(lines(d.comment_ll)["小王: 详情好"]!!)
        confirmDelete()
        waitUntil { lines(d.comment_ll).isEmpty() }

        // My moments, as the talent
        signIn(Api.TALENT)
        // As the talent, likes on this screen read as names in dynamic_praise.
        val myScreen = myMoments()
        val my = myScreen.get()
        // Finds the moment by id instead of assuming its position in the list.
        val i = my.dynamicListAdapter.mDatas.indexOfFirst { it.moments_id == id }
        row = my.rc.row(i)
        assertEquals("小王", row.dynamic_praise.text.toString())
        click(row.dynamic_button)
        assertEquals("回复 ${Api.TALENT_NAME}", my.ed.hint.toString())
        my.ed.setText("多谢")
        click(my.send)
        waitUntil { "${Api.TALENT_NAME}: 多谢" in lines(my.rc.row(i).dynamic_ll) }
        click(lines(my.rc.row(i).dynamic_ll)["${Api.TALENT_NAME}: 多谢"]!!)
        confirmDelete()
        waitUntil { lines(my.rc.row(i).dynamic_ll).isEmpty() }
        assertEquals(listOf<String>(), Api.comments(id))
        myScreen.destroy()
        Api.delete(id)
    }

    @Test
    fun aReplyThatFailsOfflineIsReportedAndKeptOnTheDetailTheHomepageAndMyMoments() {
        val id = Api.post("job12 断网评论")
        // Another member's comment exists beforehand, so a reply to that comment can be tried as
        // well as a comment on the moment.
        Api.comment(Api.member("老李").second, id, "真美")
        val (mobile, _) = Api.member("小网")
        signIn(mobile)
        // The app's own network error text, compared with the toast that each failed send shows.
        val net = app.getString(R.string.error_net)
        // Sends text with the network off and checks three outcomes: a new toast carrying the
        // network error, the text still in the input box, and the server's comments still only the
        // one set up above.
        fun sendOffline(a: Activity, text: String) {
            a.ed.setText(text)
            // Taken before sending, so the wait below catches this send's toast and not an earlier
            // one.
            val toasts = ShadowToast.shownToastCount()
            offline { click(a.send) }
            waitUntil { ShadowToast.shownToastCount() > toasts }
            assertEquals(net, lastToast())
            assertEquals(text, a.ed.text.toString())
            assertEquals(listOf("真美"), Api.comments(id))
        }
        val d = detail(id)
        waitUntil { "老李: 真美" in lines(d.comment_ll) }
        // Tapping another member's line sets up a reply to that comment, the first offline case.
        click(lines(d.comment_ll)["老李: 真美"]!!)
        sendOffline(d, "谢谢")
        // dynamic_replay switches back to commenting on the moment itself, the second offline
        // case.
        click(d.dynamic_replay)
        sendOffline(d, "详情好")

        val home = launch(MyHomepagActivity::class.java, Intent(app, MyHomepagActivity::class.java).putExtra("talentId", "3")).get()
        waitUntil { home.dynamicListAdapter.itemCount > 0 }
        // Finds the moment's row by id; its comment icon opens the input bar.
        click(home.rc.row(home.dynamicListAdapter.mDatas.indexOfFirst { it.moments_id == id }).comment_iv)
        sendOffline(home, "主页好")

        signIn(Api.TALENT)
        val myScreen = myMoments()
        val my = myScreen.get()
        click(my.rc.row(my.dynamicListAdapter.mDatas.indexOfFirst { it.moments_id == id }).dynamic_button)
        sendOffline(my, "多谢")
        myScreen.destroy()
        Api.delete(id)
    }

    @Test
    fun postAMomentWithAPictureThenDeleteIt() {
        val before = Api.post("job12 有人评论")
        Api.comment(Api.member("老赵").second, before, "赞")
        // The server's own count of the talent's new messages. Both the badge on the Me tab and
        // the My moments header must show this number.
        val count = Api.datas("moments", "newMsg", "key" to Api.talentKey())["msgList"].asJsonArray.size()
        signIn(Api.TALENT)
        val main = launchMain().get()
        tapTab(main, 3)
        // The Me tab's fragment view, found among the main activity's fragments after tab 3 is
        // selected.
        val me = main.supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().first().view!!
        waitUntil { me.my_dynamic_dot.text.toString() == "$count" }
        assertTrue(me.my_dynamic_dot.isShown)
        click(me.my_dynamic_ll)
        val myScreen = next(main, MyOurDynamicActivity::class.java)
        val my = myScreen.get()
        // Waits for the rows and the header text together, so neither check runs on a half-loaded
        // screen.
        waitUntil { my.dynamicListAdapter.itemCount > 0 && my.headerView!!.dynamic_num_tv.text.toString() == "有${count}条新的消息" }
        assertTrue(my.headerView!!.dynamic_num_tv.isShown)

        click(my.headerView!!.dynamic_edit_iv)
        val e = next(my, EditDynamicActivity::class.java).get()
        // The feed before publishing; comparing it after the empty attempt shows that nothing was
        // posted.
        val all = Api.feed()
        click(e.v<View>(R.id.tool_right))
        assertEquals("输入不能为空哦", lastToast())
        assertEquals(all, Api.feed())
        // After 701 characters the counter reads 700/700, so it never goes past its limit.
        e.v<EditText>(R.id.edit_ed).setText("长".repeat(701))
        assertEquals("700/700", e.v<TextView>(R.id.edit_ed_num).text.toString())
        // Worked count: j o b 1 2, a space, 发 布, a space, 5 0 % gives 12 characters. The % also
        // checks that a literal percent survives posting.
        e.v<EditText>(R.id.edit_ed).setText("job12 发布 50%")
        assertEquals("12/700", e.v<TextView>(R.id.edit_ed_num).text.toString())
        click(e.v<View>(R.id.board_face))
        assertEquals(View.VISIBLE, e.v<GridView>(R.id.ronggridview).visibility)
        // Appends the first emoji of the face grid. It is one surrogate pair, which is two UTF-16
        // chars, so the counter goes from 12 to 14.
        e.v<GridView>(R.id.ronggridview).performItemClick(null, 0, 0)
        assertEquals("job12 发布 50%\uD83D\uDE00", e.v<EditText>(R.id.edit_ed).text.toString())
        assertEquals("14/700", e.v<TextView>(R.id.edit_ed_num).text.toString())
        // pictures from the device: add one, remove it, add it again
        val picture = File(app.cacheDir, "job12.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The grid's last cell is the add tile. Tapping it must start an ACTION_PICK for a result,
        // which is answered at once with the file's Uri. The settles let the grid lay out before
        // and after.
        fun pick() {
            settle(200)
            click(e.v<GridView>(R.id.edit_dy_gr).getChildAt(e.v<GridView>(R.id.edit_dy_gr).childCount - 1))
            val asked = shadowOf(e).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, asked.intent.action)
            shadowOf(e).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            settle(200)
        }
        pick()
        // Two cells: the picture and the add tile after it.
        assertEquals(2, e.v<GridView>(R.id.edit_dy_gr).adapter.count)
        settle(200)
        // Removing the picture leaves only the add tile. It is then picked again, so one image is
        // posted.
        click(e.v<GridView>(R.id.edit_dy_gr).getChildAt(0).item_dynamic_img_delete)
        assertEquals(1, e.v<GridView>(R.id.edit_dy_gr).adapter.count)
        pick()
        click(e.v<View>(R.id.tool_right))
        // The editor finishes once publishing is done; the newest id in the feed is then the new
        // moment.
        waitUntil { e.isFinishing }
        val id = Api.feed()[0]
        val posted = Api.moment(id)!!
        // The stored content is URL-encoded, as Api.post also sends it, so it is decoded before
        // comparing.
        assertEquals("job12 发布 50%\uD83D\uDE00", URLDecoder.decode(posted["moments_content"].asString, "UTF-8"))
        assertEquals(1, posted["images"].asJsonArray.size())
        // the new moment leads My moments, and is deleted from there after the popup
        waitUntil { my.dynamicListAdapter.getData(0).moments_id == id }
        val row = my.rc.row(0)
        assertEquals("job12 发布 50%\uD83D\uDE00", row.dynamic_content.text.toString())
        assertEquals(1, row.image_gv.adapter.count)
        click(row.dynamic_delete)
        confirmDelete()
        waitUntil { my.dynamicListAdapter.mDatas.none { it.moments_id == id } }
        // getMomentsInfo now answers with a result other than 200, so moment returns null.
        assertNull(Api.moment(id))

        click(my.headerView!!.dynamic_num_tv)
        next(my, CommentsTalentDatailActivity::class.java)
        myScreen.destroy()
        Api.delete(before)
    }

    @Test
    fun theTalentsOwnHomepageOpensTheEditorAndMyDynamicShowsItsTitle() {
        signIn(Api.TALENT)
        val home = launch(MyHomepagActivity::class.java, Intent(app, MyHomepagActivity::class.java).putExtra("talentId", "3")).get()
        // The talent viewing their own homepage must get the header's edit button before it can be
        // tapped.
        waitUntil { home.headerView!!.home_edit.isShown }
        click(home.headerView!!.home_edit)
        next(home, EditDynamicActivity::class.java)
        assertEquals("我的动态", launch(MyDynamicActivity::class.java).get().v<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun rowsRebindToANewerMomentWithoutLikingTheOldOneAndShowAllItsLines() {
        // A long moment liked by both the new member and the talent, so its like box starts
        // checked for either viewer.
        val long = Api.post("job g1 长" + "长".repeat(210))
        val (mobile, key) = Api.member("小持")
        Api.call("moments", "addPraise", "key" to key, "moments_id" to long)
        Api.call("moments", "addPraise", "key" to Api.talentKey(), "moments_id" to long)
        // Every posted id is gathered so that the finally block removes them even when a check
        // fails.
        val ids = mutableListOf(long)
        try {
            // the homepage: a finger rests on the like box of the long moment while a newer one of eight short lines comes in
            signIn(mobile)
            val home = launch(MyHomepagActivity::class.java, Intent(app, MyHomepagActivity::class.java).putExtra("talentId", "3")).get()
            waitUntil { home.dynamicListAdapter.itemCount > 0 }
            var box = home.rc.row(0).praise_cb
            assertTrue(box.isChecked)
            // An eight-line moment posted while the screen is open becomes row 0 after the
            // refresh.
            ids += Api.post((1..8).joinToString("\n") { "job g1 第${it}行" })
            // Holding isPressed through the refresh reproduces a finger resting on the box while
            // its row is rebound to the newer moment.
            box.isPressed = true
            home.onRefresh()
            waitUntil { home.dynamicListAdapter.getData(0).moments_id == ids[1] }
            settle(300)
            box.isPressed = false
            // The rebound box shows the newer moment's state, unliked. The newer moment's eight
            // lines are shown with no line limit.
            assertFalse(box.isChecked)
            assertEquals(Int.MAX_VALUE, home.rc.row(0).content_tv.maxLines)
            // Both likes on the long moment remain, so the rebind did not unlike it.
            assertEquals(setOf("小持", Api.TALENT_NAME), Api.praisers(long).toSet())

            // My moments, as the talent: the same with the box of the liked moment in the second row
            signIn(Api.TALENT)
            val my = myMoments().get()
            // Here the long moment sits in row 1, below the eight-line moment posted above.
            box = my.rc.row(1).dynamic_checkBox
            assertTrue(box.isChecked)
            ids += Api.post("job g1 再一条")
            box.isPressed = true
            my.onRefresh()
            waitUntil { my.dynamicListAdapter.getData(0).moments_id == ids[2] }
            settle(300)
            box.isPressed = false
            assertFalse(box.isChecked)
            assertEquals(setOf("小持", Api.TALENT_NAME), Api.praisers(long).toSet())
        } finally {
            ids.forEach { Api.delete(it) }
        }
    }

    @Test
    fun myMomentsKeepTheirRowsWhenALaterPageFailsOrHasNoData() {
        // Ten moments. The wait below needs exactly ten rows with load-more switched on before
        // paging is tried.
        val ids = (1..10).map { Api.post("job g1 翻页 $it") }
        try {
            val my = myMoments().get()
            waitUntil { my.dynamicListAdapter.itemCount == 10 && my.rc.isLoadMoreEnabled }
            // A later page answered with result 400 hides the footer again and keeps the ten rows.
            answering("400") { served ->
                my.rc.scrollBy(0, 100000)
                waitUntil { served.get() > 0 }
                settle()
            }
            assertEquals(LoadMoreFooterView.Status.GONE, my.rc.loadMoreStatus)
            assertEquals(10, my.dynamicListAdapter.itemCount)
            // A later page answered with NODATAS keeps ten rows and switches load-more off.
            // Scrolling up first and back down starts another load.
            answering(BaseActivity.NODATAS) { served ->
                my.rc.scrollBy(0, -300)
                my.rc.scrollBy(0, 100000)
                waitUntil { served.get() > 0 }
                settle()
            }
            assertEquals(10, my.dynamicListAdapter.itemCount)
            assertFalse(my.rc.isLoadMoreEnabled)
            assertEquals(LoadMoreFooterView.Status.GONE, my.rc.loadMoreStatus)
        } finally {
            ids.forEach { Api.delete(it) }
        }
    }
}

/** Points the app, for the time of [block], at a server that answers every request with result [code] and no data; block gets the count of answers. */
internal fun answering(code: String, block: (AtomicInteger) -> Unit) {
    // Counts answered requests; the block reads it to know that the app's request arrived.
    val served = AtomicInteger()
    // Port 0 on loopback lets the system pick a free port, which is read back from http.address.
    val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // Every path gets the same body: the given result code, a message and empty datas.
    http.createContext("/") { ex ->
        val b = """{"result":"$code","msg":"暂无数据","datas":{}}""".toByteArray()
        ex.sendResponseHeaders(200, b.size.toLong())
        ex.responseBody.use { it.write(b) }
        // Incremented after the body is written, so a count above zero means a full answer was
        // sent.
        served.incrementAndGet()
    }
    http.start()
    // The previous base URL is kept, then restored in finally along with stopping the server, even
    // if the block throws.
    val url = System.getProperty("xiaobai.base_url")
    System.setProperty("xiaobai.base_url", "http://127.0.0.1:${http.address.port}/mobile/")
    try { block(served) } finally { System.setProperty("xiaobai.base_url", url); http.stop(0) }
}
