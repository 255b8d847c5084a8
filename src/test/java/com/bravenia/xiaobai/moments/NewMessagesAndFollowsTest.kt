/*
 * Checks two flows of a signed-in member against server state set up through Api. In the first,
 * replies by another member to the member's comments produce a count, shown on the feed tab's
 * badge and in the feed header. Opening the header lists the messages and marks them read on the
 * server. It drops the message whose moment was deleted and opens the detail of the other. In the
 * second, a follow made through the API appears in the follow list, whose row opens the talent's
 * homepage, where unfollowing empties the list.
 */
package com.bravenia.xiaobai.moments

import com.bravenia.xiaobai.Drained
import android.widget.ListView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CommentsTalentDatailActivity
import com.bravenia.xiaobai.activity.DynamicDetailActivity
import com.bravenia.xiaobai.activity.MyAttentionActivity
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import kotlinx.android.synthetic.main.activity_dynamic_detail.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_third.view.*
import kotlinx.android.synthetic.main.layout_homepage.view.*
import kotlinx.android.synthetic.main.layout_my_attention_item.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewMessagesAndFollowsTest {
    @get:Rule val drained = Drained()

    /**
     * Settles first so the list has laid out, then returns only the children it currently holds,
     * which are the visible rows rather than the whole adapter.
     */
    private fun ListView.rows(): List<android.view.View> {
        settle(200)
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun newMessagesShowInTheFeedAndOpenTheirMoments() {
        val (mobile, key) = Api.member("小新")
        val (_, other) = Api.member("老周")
        val kept = Api.post("job12 消息保留")
        val gone = Api.post("job12 消息失效")
        // Each reply to the member's comment is a new message for the member. One moment is then
        // deleted, yet its message still counts in the badge below.
        Api.reply(other, Api.comment(key, kept, "去过"), "一起")
        Api.reply(other, Api.comment(key, gone, "想去"), "同去")
        Api.delete(gone)
        signIn(mobile)
        val main = launchMain().get()
        fun badge() = main.main_bottom.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.bottom_dot)
        waitUntil { badge().text.toString() == "2" }
        val f = feed(main)
        val header = f.headView!!.findViewById<TextView>(R.id.uer_newmsg_num_tv)
        waitUntil { header.text.toString() == "有2条新的消息" }
        assertTrue(header.isShown)
        // a push of new messages sets the badge again; re-tapping the tab reloads the list from the top
        val newer = Api.post("job12 新动态")
        // Simulates a custom push of type new_msg arriving at the app.
        PushAgent.getInstance(main).receive(main, UMessage().apply { display_type = "custom"; extra = mapOf("type" to "new_msg") })
        waitUntil { badge().text.toString() == "2" }
        // Tapping the already selected tab reloads the feed from the top, where the moment posted
        // just before is newest.
        tapTab(main, 1)
        waitUntil { f.dynamicListAdapter.getData(0).moments_id == newer }

        click(header)
        assertEquals("", header.text.toString())
        val list = next(main, CommentsTalentDatailActivity::class.java).get().findViewById<ListView>(R.id.commentstalentdatail_lv)
        waitUntil { list.adapter?.count == 2 }
        // Opening the list marks the messages read: the server reports none left.
        assertEquals(0, Api.datas("moments", "newMsg", "key" to key)["msgList"].asJsonArray.size())
        var rows = list.rows()
        // Newest first: the reply on the later-deleted moment came last, so it is row 0.
        assertEquals(listOf("老周" to "同去", "老周" to "一起"), rows.map {
            it.findViewById<TextView>(R.id.commmets_talent_name).text.toString() to it.findViewById<TextView>(R.id.commmets_talent_content).text.toString()
        })
        // the message of a deleted moment is dropped; the other opens its moment
        click(rows[0])
        // Its moment is gone, so the tap shows this toast and the row is removed.
        assertEquals("该消息已失效", lastToast())
        rows = list.rows()
        assertEquals(1, rows.size)
        click(rows[0])
        val d = next(list.context as CommentsTalentDatailActivity, DynamicDetailActivity::class.java).get()
        waitUntil { d.moments_content.text.toString() == "job12 消息保留" }
        Api.delete(kept)
        Api.delete(newer)
    }

    @Test
    fun followedTalentsListOpensTheHomepageWhereUnfollowingDropsThem() {
        val (mobile, key) = Api.member("小关")
        // The follow is made through the API, for the same talent id 3 that the homepage tests
        // use.
        Api.call("member", "attention", "key" to key, "talent_id" to "3")
        signIn(mobile)
        val main = launchMain().get()
        tapTab(main, 3)
        val me = main.supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().first().view!!
        click(me.myattention)
        var list = next(main, MyAttentionActivity::class.java).get().findViewById<ListView>(R.id.myAttentionListView)
        waitUntil { list.adapter?.count == 1 }
        val row = list.rows()[0]
        assertEquals(Api.TALENT_NAME, row.userName.text.toString())
        assertEquals("历史老师", row.userDuty.text.toString())
        click(row.backLayout)
        val home = next(list.context as MyAttentionActivity, MyHomepagActivity::class.java).get()
        // For a followed talent, the follow box starts checked. Press is used because the box acts
        // only on isPressed.
        waitUntil { home.headerView!!.attention_value.isChecked }
        press(home.headerView!!.attention_value)
        // Unfollowing asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_tv).performClick()
        // Waits for the follow list call to answer result 100 after the unfollow.
        waitUntil { Api.call("member", "myAttention", "key" to key)["result"].asString == "100" }
        home.finish()
        click(me.myattention)
        list = next(main, MyAttentionActivity::class.java).get().findViewById<ListView>(R.id.myAttentionListView)
        // Gives the reopened list time to load; a missing adapter counts as zero rows.
        settle(600)
        assertEquals(0, list.adapter?.count ?: 0)
    }
}
