/*
 * Lets the user rate an order, write text with emoji and attach images, then uploads it all as one
 * multipart request. initData wires the toolbar submit button, the character counter, and an emoji
 * grid that takes turns with the soft keyboard in the same input area. Pressing submit disables
 * the button and passes the adapter's selected media to toUploadComments, which builds the file
 * parts and calls orderEvaluate. The Observer shows a dialog while the request runs, re-enables
 * the button on completion or error, and closes the activity after any server reply.
 */
package com.bravenia.xiaobai.activity

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import cn.finalteam.rxgalleryfinal.bean.MediaBean

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.EditDynamicGridViewAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.CommentsFinishEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.activity_tocommentstalent.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus

class ToCommentsTalentActivity : BaseActivity() {

    lateinit var order_id: String
    var editDynamicGridViewAdapter: EditDynamicGridViewAdapter? = null

    override fun getlayoutRes(): Int = R.layout.activity_tocommentstalent

    override fun initData() {
        super.initData()
        // Concatenating with "" means a missing extra becomes the text "null" rather than throwing
        // on the lateinit String.
        order_id = "" + intent.getStringExtra("order_id")
        toolbar_title.setText(R.string.tocommentstalent)
        tool_right.setText(R.string.submit)
        editDynamicGridViewAdapter = EditDynamicGridViewAdapter(this, ArrayList<MediaBean>(), 3)
        edit_dy_gr.adapter = editDynamicGridViewAdapter
        tool_right.onClick {
            // Disabling first blocks repeat submissions; the button comes back only in onComplete
            // or onError.
            tool_right.isEnabled = false
            val mediaBeans = editDynamicGridViewAdapter?.mediaBeans
            if (mediaBeans != null) {
                toUploadComments(mediaBeans)
            }

        }
        emojiconedittext_rl.onClick {
            if (ronggridview.visibility != View.VISIBLE) {
                KeyboardUtils.showDelayedKeyboard(this@ToCommentsTalentActivity, edit_ed)
            }
        }

        board_face.onClick {
            board_rl.visibility = View.VISIBLE
            if (ronggridview.visibility == View.GONE) {
                KeyboardUtils.hideKeyboard(this@ToCommentsTalentActivity, edit_ed)
                // The 250 ms delay gives the keyboard time to hide before the grid appears, so the
                // two are not shown together.
                Handler().postDelayed({ ronggridview.visibility = View.VISIBLE }, 250L)
            } else {
                KeyboardUtils.showDelayedKeyboard(this@ToCommentsTalentActivity, edit_ed)
            }
        }

        edit_ed.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 100, e.g. 12 characters gives
                // "12/100"; moving the selection to the end keeps the cursor after appended text.
                var length = s.toString().length
                edit_ed_num.setText("" + length + "/100")
                edit_ed.setSelection(length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        KeyBoardShowListener(this).setKeyboardListener(object : KeyBoardShowListener.OnKeyboardVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                // Showing the keyboard always hides the emoji grid and sets the face icon; when
                // the keyboard hides, the keyboard icon is shown instead.
                if (visible) {
                    ronggridview.visibility = View.GONE
                    board_face.setImageResource(R.drawable.icon_face)
                } else {
                    board_face.setImageResource(R.drawable.icon_keyboard)

                }
            }
        }, this)

        val emojiconPage = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
        ronggridview.setEmojiData(emojiconPage.type, emojiconPage.data, emojiconPage.isUseSystemDefaults)
        ronggridview.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener {
            override fun onEmojiconClicked(emojicon: Emojicon?) {

                // Emoji are appended at the end of the text, not inserted at the cursor.
                edit_ed.text.append(emojicon?.emoji)

            }

        })
    }

    private fun toUploadComments(mediaBeans: ArrayList<MediaBean>) {
        val files = ArrayList<MultipartBody.Part>()
        mediaBeans.forEach {
            // The small thumbnail path is uploaded rather than the full image, and the file's name
            // is used as both the form field name and the filename.
            val imageFile = File(it.thumbnailSmallPath)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
            val part = MultipartBody.Part.createFormData(imageFile.name, imageFile.name, requestFile)
            files.add(part)
        }
        val toTypedArray = files.toTypedArray()

        // The text is trimmed and each '%' becomes "%25" before urlEncode runs.
        val encodeContent = EncodeUtils.urlEncode(edit_ed.text.toString().trim().replace("%", "%25"))

        // Rating type is "1" when the up button is checked and "2" otherwise.
        var type = "2"
        if (commments_rb_up.isChecked) {
            type = "1"
        }

        HttpMethods.get().orderEvaluate(

                object : Observer<HttpResult<Any>> {
                    override fun onComplete() {
                        dismissDialog()
                        tool_right.isEnabled = true
                    }

                    // The progress dialog opens on subscribe and is closed in onComplete or
                    // onError.
                    override fun onSubscribe(d: Disposable) {
                        showDialog()
                    }

                    override fun onNext(t: HttpResult<Any>) {
                        // On success, a CommentsFinishEvent is posted to EventBus subscribers. Any
                        // other result shows the server's message. In both cases the activity then
                        // finishes.
                        if (t.result == SUCCESS) {
                            EventBus.getDefault().post(CommentsFinishEvent())
                        } else {
                            Toast.makeText(this@ToCommentsTalentActivity, t.msg, Toast.LENGTH_SHORT).show()
                        }
                        finish()
                    }

                    // An error leaves the activity open and re-enables submit so the user can
                    // retry.
                    override fun onError(e: Throwable) {
                        dismissDialog()
                        Toast.makeText(this@ToCommentsTalentActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                        tool_right.isEnabled = true

                    }
                },
                order_id,
                type,
                encodeContent, *toTypedArray)
    }

}
