/*
 * Two reply entry points. The MyHomepagActivity extension opens the comment board with a reply
 * hint, then wires its send button to post the trimmed, URL encoded text through addComment and
 * replace the moment at the given position with the server's copy. ReplyClickHandler instead opens
 * ReplyMemberActivity for an evaluation and expects the result under request code 1108.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.ChangeCommentResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderInfoResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil
import io.github.rockerhieu.emojicon.EmojiconEditText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk25.coroutines.onClick

internal suspend fun MyHomepagActivity.replyClick(name: String, position: Int, type: Int, momentsId: String) {
    findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
    findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
    findViewById<EmojiconEditText>(R.id.board_ed).hint = "回复 $name"
    KeyboardUtils.showKeyboard(this, findViewById<EmojiconEditText>(R.id.board_ed))

    // Anko's onClick sets the button's click listener, so each call replaces the earlier handler
    // and the button then posts for this call's position, type and moment id.
    findViewById<Button>(R.id.board_send).onClick {
        val msg = findViewById<EmojiconEditText>(R.id.board_ed).getText().toString()
        // Blank or whitespace-only input does nothing and leaves the board open.
        if (msg.trim().isEmpty()) {
            return@onClick
        }
        // Input is cleared and the board hidden before the request; a network failure puts the
        // text back.
        findViewById<EmojiconEditText>(R.id.board_ed).setText("")
        KeyboardUtils.hideKeyboard(this@replyClick, findViewById<EmojiconEditText>(R.id.board_ed))

        findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE

        HttpMethods.get().addComment(object : Observer<HttpResult<ChangeCommentResult>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(result: HttpResult<ChangeCommentResult>) {
                if (result.result == BaseActivity.SUCCESS) {

                    // The server returns the updated moment, which replaces the item at position
                    // in the list.
                    dynamicListAdapter.replaceAt(position, result.datas.momentsInfo)
                } else {
                    Toast.makeText(this@replyClick, result.msg, Toast.LENGTH_SHORT).show()
                }

            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                // The message is restored as typed, before trimming and encoding.
                findViewById<EmojiconEditText>(R.id.board_ed).setText(msg)
                Toast.makeText(this@replyClick, R.string.error_net, Toast.LENGTH_SHORT).show()
            }
        }, SPUtil.getString(this@replyClick, "key"), EncodeUtils.urlEncode(msg.trim()), type, momentsId)
    }
}

class ReplyClickHandler(private val activity: OrderDetailActivity,
                        private val discoveryData: OrderInfoResult.OrderInfoBean.ExtendEvaluate) {

    suspend fun invoke(scope: CoroutineScope, view: View?) {
        // The evaluation id travels under the "id" extra.
        var intent = Intent(activity, ReplyMemberActivity::class.java).apply {
            putExtra("id", discoveryData.evaluate_id)
        }
        // From Jelly Bean on, the overload taking an options Bundle is used with null options;
        // older systems use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, 1108, null)
        } else {
            activity.startActivityForResult(intent, 1108)
        }
    }

}
