/*
 * Opens the activity's shared reply board for a moment and, when the user sends text, posts it as
 * a comment. On success it swaps the refreshed moment into the list at the given position; on
 * failure it shows a toast.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.ChangeCommentResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil

import io.github.rockerhieu.emojicon.EmojiconEditText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * position selects the list row to replace after a successful post, and type and momentsId are
 * passed unchanged to addComment.
 */
class ReplyClick(private val adapter: DynamicMomentsAdapter, private val talentName: String,
                 private val position: Int, private var type: Int, private val momentsId: String) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        val replyUser = "回复 $talentName"
        adapter.activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
        adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
        adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed).hint = replyUser
        KeyboardUtils.showKeyboard(adapter.activity, adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed))
        // Each invocation assigns a new send handler to the same button, so the most recent reply
        // target decides where the next comment goes.
        adapter.activity.findViewById<Button>(R.id.board_send).onClick {
            val s = adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed).text.toString()
            val trim = s.trim()
            // Whitespace-only input does nothing, and the board stays open with its text.
            if (trim.isNotEmpty()) {
                // The box is cleared and the board hidden before the request, so a failed request
                // has to restore the text itself.
                adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed).setText("")
                KeyboardUtils.hideKeyboard(adapter.activity, adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed))
                adapter.activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
                // The request carries the stored "key" string, the URL-encoded trimmed text, type
                // and momentsId.
                HttpMethods.get().addComment(object : Observer<HttpResult<ChangeCommentResult>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: HttpResult<ChangeCommentResult>) {
                        if (t.result == BaseActivity.SUCCESS) {
                            // The whole row at position is replaced with the moment returned by
                            // the server.
                            adapter.activity.dynamicListAdapter?.replaceAt(position, t.datas.momentsInfo)
                        } else {
                            Toast.makeText(adapter.activity, t.msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The trimmed text is put back into the box, but the board stays hidden.
                        adapter.activity.findViewById<EmojiconEditText>(R.id.board_ed).setText(trim)
                        Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                    }

                }, SPUtil.getString(adapter.activity, "key"), EncodeUtils.urlEncode(trim), type, momentsId)


            }
        }
    }
}
