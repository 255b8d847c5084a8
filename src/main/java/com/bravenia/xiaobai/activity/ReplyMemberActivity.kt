/*
 * Lets the user write and submit a reply to a comment whose id arrives in the launching intent's
 * "id" extra. The submit button trims the typed text, URL-encodes it and sends it with the id
 * through HttpMethods. On success it returns RESULT_OK and closes. The input panel switches
 * between the soft keyboard and an emoji grid, kept in step by a keyboard-visibility listener and
 * by the face button's icon. A live character counter and a scroll listener that collapses the
 * panel complete the screen.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.ScrollListenerView
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils

import io.github.rockerhieu.emojicon.EmojiconPage
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_replymember.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * @Description 回复用户评论的页面
 */
class ReplyMemberActivity : BaseActivity() {

    override fun getlayoutRes(): Int = R.layout.activity_replymember

    /**
     * Comment id taken from the intent; it stays empty when the extra is missing.
     */
    var id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id") ?: ""
        // Without an id there is nothing to reply to, so the page shows an error and closes.
        if (id.isEmpty()) {
            Toast.makeText(this, R.string.error_pinlun, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.replymember)
        tool_right.setText(R.string.submit)
        tool_right.onClick {
            // Surrounding whitespace is trimmed, so input made only of spaces counts as empty and
            // is rejected.
            val contentString = edit_ed.text.toString().trim()
            if (contentString.isEmpty()) {
                Toast.makeText(this@ReplyMemberActivity, R.string.error_raply, Toast.LENGTH_SHORT).show()
            } else {
                HttpMethods.get().replyEvaluate(object : Observer<HttpResult<Any>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: HttpResult<Any>) {
                        // On a non-success result the server message is shown and the page stays
                        // open, keeping the text so the user can retry.
                        if (t.result != SUCCESS) {
                            Toast.makeText(this@ReplyMemberActivity, t.msg, Toast.LENGTH_SHORT).show()
                            return
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(this@ReplyMemberActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, id, EncodeUtils.urlEncode(contentString))
            }
        }

        emojiconedittext_rl.onClick {
            // Tapping the input area brings up the keyboard only while the emoji grid is hidden.
            if (ronggridview.visibility != View.VISIBLE) {
                KeyboardUtils.showDelayedKeyboard(this@ReplyMemberActivity, edit_ed)
            }
        }

        board_face.onClick {
            board_rl.visibility = View.VISIBLE
            // If the grid is hidden, the keyboard is closed first and the grid appears 250 ms
            // later; otherwise the keyboard is reopened.
            if (ronggridview.visibility == View.GONE) {
                KeyboardUtils.hideKeyboard(this@ReplyMemberActivity, edit_ed)
                Handler().postDelayed({ ronggridview.visibility = View.VISIBLE }, 250)
            } else {
                KeyboardUtils.showDelayedKeyboard(this@ReplyMemberActivity, edit_ed)
            }
        }

        edit_ed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val length = s.toString().length
                // Length counts UTF-16 chars, so an emoji may add 2; for example, "hi" plus one
                // such emoji shows "4/100".
                edit_ed_num.text = "$length/100"
                // Keeps the cursor at the end, which matters after an emoji is appended.
                edit_ed.setSelection(length)
            }
        })

        KeyBoardShowListener(this).setKeyboardListener(object : KeyBoardShowListener.OnKeyboardVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                // The visible keyboard replaces the grid and the button shows the face icon; while
                // the keyboard is hidden it shows the keyboard icon.
                if (visible) {
                    ronggridview.visibility = View.GONE
                    board_face.setImageResource(R.drawable.icon_face)
                } else {
                    board_face.setImageResource(R.drawable.icon_keyboard)
                }

            }
        }, this)

        val page = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
        ronggridview.setEmojiData(page.type, page.data, page.isUseSystemDefaults)
        // A tapped emoji is appended at the end of the text, not at the cursor.
        ronggridview.setOnEmojiconClickedListener { emojicon -> edit_ed.text.append(emojicon?.emoji) }

        replymember_sv.setScrollViewListener(object : ScrollListenerView.ScrollViewListener {
            override fun onscroll(position: Int) {
                // Any scroll collapses the input panel and hides the keyboard.
                board_rl.visibility = View.GONE
                KeyboardUtils.hideKeyboard(this@ReplyMemberActivity, edit_ed)
            }
        })
    }


}
