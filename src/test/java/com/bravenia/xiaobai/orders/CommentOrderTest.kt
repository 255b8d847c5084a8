/*
 * Tests commenting on a finished order: the comment screen is opened from the order screen, text
 * and pictures are entered, and the comment is sent. Each test then checks the result on the order
 * screen, on the server's evaluation and in the talent's comment list. pickPictures answers the
 * screen's ACTION_PICK request with a result that carries n small PNG files, as the system picker
 * would return a multiple choice.
 */
package com.bravenia.xiaobai.orders

import com.bravenia.xiaobai.Drained
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CommentsDetailActivity
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.activity.ToCommentsTalentActivity
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import kotlinx.android.synthetic.main.activity_commentsdetail.*
import kotlinx.android.synthetic.main.activity_tocommentstalent.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommentOrderTest {
    @get:Rule val drained = Drained()

    /** Taps the grid's add cell and picks [n] pictures in the device's picker. */
    private fun pickPictures(c: ToCommentsTalentActivity, n: Int) {
        settle(100)
        // The add cell is the grid's last child, so clicking it starts the picker.
        c.edit_dy_gr.getChildAt(c.edit_dy_gr.childCount - 1).performClick()
        settle(100)
        val pick = shadowOf(c).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uris = (1..n).map { Uri.fromFile(picture("c$it.png")) }
        // The first Uri creates the ClipData, with an empty label, and each further Uri is added
        // as an item, so n pictures arrive in one result.
        val data = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).also { cd -> uris.drop(1).forEach { cd.addItem(ClipData.Item(it)) } } }
        // The result is delivered as if the user had picked in the picker.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, data)
        settle(100)
    }

    /** The comment screen, from the order screen's comment button. */
    private fun open(d: OrderDetailActivity): ToCommentsTalentActivity {
        d.findViewById<View>(R.id.order_comments).performClick()
        settle(100)
        return next(d, ToCommentsTalentActivity::class.java).get()
    }

    @Test
    fun commentWithPicturesShowsOnTheOrderAndInTheTalentsComments() {
        val buyer = newMember()
        signIn(buyer)
        val id = finishedOrder(buyer, "3")
        val d = openOrder(id)
        val c = open(d)
        c.edit_ed.setText("讲解很用心 100%推荐")
        pickPictures(c, 2)
        // Both picked pictures end up in the adapter's media list.
        assertEquals(2, c.editDynamicGridViewAdapter!!.mediaBeans.size)
        c.tool_right.performClick()
        waitUntil { c.isFinishing }
        // The order screen left underneath changes to completed without being reopened, and then
        // shows the comment text and its pictures.
        waitUntil { d.findViewById<TextView>(R.id.order_state_msg).text.toString() == "已完成" }
        assertEquals("讲解很用心 100%推荐", d.findViewById<TextView>(R.id.geval_content).text.toString())
        assertTrue(d.findViewById<View>(R.id.commments_imgs_ll).isShown)
        // The server's evaluation holds both uploaded images.
        assertEquals(2, order(buyer, id).getAsJsonObject("extend_evaluate").getAsJsonArray("images").size())

        val list = launch(CommentsDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CommentsDetailActivity::class.java).putExtra("talentId", "3")).get()
        waitUntil { list.commentsListAdapter.size > 0 }
        // The extra settle lets the list lay out its rows before the test checks that the comment
        // is shown.
        settle(200)
        assertTrue(list.commments_irc.withText("讲解很用心 100%推荐").isShown)
    }

    @Test
    fun upToThreePicturesTheRatingChosenAndNoEmptyComment() {
        val buyer = newMember()
        signIn(buyer)
        val id = finishedOrder(buyer, "3")
        val empty = open(openOrder(id))
        // Sending with no text still closes the screen, but only with a toast, and the order stays
        // at 35, waiting for its comment.
        empty.tool_right.performClick()
        waitUntil { empty.isFinishing }
        assertEquals("评价不能为空", lastToast())
        assertEquals(35, order(buyer, id)["order_state"].asInt)

        val c = open(openOrder(id))
        pickPictures(c, 4)
        // Four were picked but only three are kept.
        assertEquals(3, c.editDynamicGridViewAdapter!!.mediaBeans.size)
        // full: no add cell
        assertEquals(3, c.editDynamicGridViewAdapter!!.count)
        // Deleting the first picture through its delete button leaves two.
        c.edit_dy_gr.getChildAt(0).findViewById<View>(R.id.item_dynamic_img_delete).performClick()
        settle(100)
        assertEquals(2, c.editDynamicGridViewAdapter!!.mediaBeans.size)
        c.window.decorView.withText("差评").performClick()
        c.edit_ed.setText("迟到了")
        c.tool_right.performClick()
        waitUntil { c.isFinishing }
        val e = order(buyer, id).getAsJsonObject("extend_evaluate")
        // The rating button with that label is stored as score "2", and both remaining pictures
        // are uploaded.
        assertEquals("2", e["evaluate_scores"].asString)
        assertEquals(2, e.getAsJsonArray("images").size())
    }
}
