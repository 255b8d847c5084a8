/*
 * Opens the fragment's shared reply board to answer a named user on one moment, and wires its send
 * button to post the comment. setup shows the board, focuses the input, sets a reply hint and
 * shows the keyboard. Each later send click takes the trimmed text, then clears and hides the
 * board before sending the request with the stored key, the URL-encoded text, type and moment id.
 * A successful response replaces the list item at position with the returned moment info.
 */
package com.bravenia.xiaobai.fragment

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.data.ChangeCommentResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil
import io.github.rockerhieu.emojicon.EmojiconEditText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick

class ReplyBoxSetup(private val adapter: DynamicFragmentAdapter,private val talentName: String,private val position: Int,private val type: Int,private val momentsId: String){
    fun setup() {
        val tips = "回复 $talentName"
        adapter.fragment.view!!.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
        adapter.fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
        adapter.fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).hint = tips
        KeyboardUtils.showKeyboard(adapter.fragment.mActivity, adapter.fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
        // Every setup call reassigns this listener, so sending always uses the position, type and
        // momentsId of the most recent reply target.
        adapter.fragment.view!!.findViewById<Button>(R.id.board_send).onClick {
            val ed = adapter.fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed)
            val content = ed.text.toString().trim()
            // Input that is empty after trimming sends nothing and leaves the board and keyboard
            // open.
            if (content.isEmpty()) return@onClick
            // The input is cleared before the request, and onError puts the captured text back.
            ed.setText("")
            KeyboardUtils.hideKeyboard(adapter.fragment.mActivity, adapter.fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
            adapter.fragment.view!!.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
            HttpMethods.get().addComment(object : Observer<HttpResult<ChangeCommentResult>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: HttpResult<ChangeCommentResult>) {
                    if (result.result == BaseActivity.SUCCESS) {
                        // If the list adapter is null, the safe call skips the update.
                        adapter.fragment.dynamicListAdapter?.replaceAt(position, result.datas.momentsInfo)
                    } else
                        Toast.makeText(adapter.fragment.activity, result.msg, Toast.LENGTH_SHORT).show()
                }

                override fun onError(e: Throwable) {
                    // Restores the typed text after a failure so the user can resend it.
                    ed.setText(content)
                    Toast.makeText(adapter.fragment.activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }
            }, SPUtil.getString(adapter.fragment.mActivity, "key"), EncodeUtils.urlEncode(content), type, momentsId)
        }
    }
}
