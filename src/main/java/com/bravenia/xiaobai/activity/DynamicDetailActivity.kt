/*
 * Shows one post fetched by the "id" intent extra, with its text, images, likes and comments, and
 * lets the user like it, comment on it, reply to comments or delete their own. initData wires up
 * the input bar, the emoji grid and the keyboard listener, then requests the post. Each successful
 * comment, reply or delete request returns the updated post, which goes back into convert to
 * rebuild the screen. The SPUtil "talent" flag picks the type sent when loading and commenting,
 * and, with "user_id", decides which comments the user may delete. The bottom input bar board_rl
 * is shared by every comment and reply action, and the action that opened it last owns the send
 * button.
 */
package com.bravenia.xiaobai.activity

import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.GridViewAdapter
import com.bravenia.xiaobai.data.ChangeCommentResult
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.PopWindowUtil
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_dynamic_detail.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Screen for a single post; the layout views come from the synthetic imports of
 * activity_dynamic_detail.
 */
class DynamicDetailActivity : BaseActivity() {
    /**
     * Set to true when a comment or reply delete request is subscribed, and back to false when
     * that request completes.
     */
    var isUserRefeshing = false
    override fun getlayoutRes(): Int {
        return R.layout.activity_dynamic_detail
    }


    /**
     * Reads the user's role, wires up the input bar and emoji panel, then loads the post. The
     * screen closes at once if no id was passed.
     */
    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.dynamicdetail)
        // "1" for an ordinary user and "2" when the stored "talent" flag is true; sent with
        // getMomentsInfo.
        var type = "1";
        if (SPUtil.getBoolean(this, "talent")) {
            type = "2"
        }
        val id = intent.getStringExtra("id")
        if (id.isNullOrEmpty())
            finish()
        else {
            // When the keyboard opens, the face toggle is checked, the input bar is shown and the
            // emoji grid is hidden. When it closes, the whole input bar is hidden.
            KeyBoardShowListener(this).setKeyboardListener({
                if (it) {
                    board_face.isChecked = true
                    board_rl.visibility = View.VISIBLE
                    ronggridview.visibility = View.GONE
                } else {
                    board_face.isChecked = false
                    board_rl.visibility = View.GONE
                }
            },this)


            // Only a real tap passes the isPressed check. The keyboard listener above also calls
            // setChecked, and without this guard it would show or hide the keyboard again.
            board_face.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed)
                    // Checked means typing with the keyboard. Unchecked means hiding the keyboard
                    // and showing the emoji grid in its place.
                    if (isChecked) {
                        board_ed.requestFocus()
                        KeyboardUtils.showKeyboard(this@DynamicDetailActivity, board_ed)
                        ronggridview.visibility = View.GONE
                    } else {
                        KeyboardUtils.hideKeyboard(this@DynamicDetailActivity, board_ed)
                        // The 250 ms delay lets the keyboard close first. The keyboard listener's
                        // hide branch sets board_rl to GONE, and this re-shows the bar with the
                        // emoji grid after that.
                        Handler().postDelayed({
                            board_rl.visibility = View.VISIBLE
                            board_ed.requestFocus()
                            ronggridview.visibility = View.VISIBLE
                        }, 250)
                    }
            }

            // Builds one emoji page and hands its type, data and system-defaults flag to the grid.
            var emojiconPage = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
            ronggridview.setEmojiData(emojiconPage.type, emojiconPage.data, emojiconPage.isUseSystemDefaults)
            ronggridview.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener {
                override fun onEmojiconClicked(emojicon: Emojicon?) {
                    // Inserts the tapped emoji at the cursor's start position, so a selection is
                    // not replaced. A null emojicon inserts null.
                    board_ed.getText().insert(board_ed.getSelectionStart(), emojicon?.getEmoji())

                }
            })

            // Any scroll closes both the input bar and the keyboard.
            dynamic_detail_sv.setScrollViewListener {
                board_rl.visibility = View.GONE
                KeyboardUtils.hideKeyboard(this, board_ed)

            }
            // A network error or a non-SUCCESS result both show the same error toast and close the
            // screen. Only success reaches convert.
            HttpMethods.get().getMomentsInfo(object : Observer<HttpResult<ChangeCommentResult>> {
                override fun onError(e: Throwable) {
                    Toast.makeText(this@DynamicDetailActivity, R.string.error_dynamic, Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: HttpResult<ChangeCommentResult>) {
                    if (t.result == SUCCESS) {
                        convert(t.datas.momentsInfo)
                    } else {
                        Toast.makeText(this@DynamicDetailActivity, R.string.error_dynamic, Toast.LENGTH_SHORT).show()
                        finish()

                    }
                }

                override fun onComplete() {
                }

            }, id!!, type)

        }
    }


    /**
     * Rebuilds every view from one post. It runs on first load and again after each successful
     * comment, reply or delete, so it clears the old comment rows and sets all listeners fresh
     * each time.
     */
    fun convert(orderListBean: DynamicData.MomentsList) {
        board_rl.visibility = View.GONE
        // Same role mapping as in initData (1 ordinary, 2 talent); sent with addComment.
        var momentType = 1;
        if (SPUtil.getBoolean(this, "talent")) {
            momentType = 2
        }
        val talent_id = orderListBean.talent_id
        val moments_id = orderListBean.moments_id
        val talent_name = orderListBean.talent_name
        dynamic_time.text = orderListBean.timeRule
        dynamic_name.text = (talent_name)
        praise.text = ("")
        // Needed because convert runs again after each server update; without it the comment rows
        // would be appended twice.
        comment_ll.removeAllViews()
        val comments = orderListBean.comments
        val praiseList = orderListBean.praise

        // The comments and likes block is shown if either list is non-null and non-empty. For
        // example, 0 comments and 2 likes gives true; both lists null gives false.
        val showBlock = (if (comments == null) 0 else comments.size) > 0 || (if (praiseList == null) 0 else praiseList.size) > 0

        if (!showBlock) {
            praise_comment_parent.visibility = View.GONE
        } else {
            praise_comment_parent.visibility = View.VISIBLE
            if (comments != null)
                // Each comment gets its own inflated row with a click handler that captures that
                // comment's ids.
                for (comment in comments) {
                    val inflate = View.inflate(this, R.layout.comments_item, null)
                    val moments_reply_id = comment.moments_reply_id
                    val parent_member_id = comment.parent_member_id
                    val thismember_id = comment.member_id
                    val type = comment.type
                    val is_talent = comment.is_talent
                    val moments_comment_id = comment.moments_comment_id
                    var parent_member_name = comment.parent_member_name
                    val member_name = comment.member_name
                    val content = EncodeUtils.urlDecode(comment.content)

                    // Type "1" is shown as a reply, "member <prefix> parent: content". Any other
                    // type is shown as "member: content". Names use #F26F8E and the text uses
                    // #333333.
                    val html = if (type == "1") {
                        "<font color=#F26F8E>" + member_name + "</font><font color=#333333>回复 </font>" + "</font><font color=#F26F8E>" + parent_member_name + ":" + "\t</font>" + "</font><font color=#333333>" + content + "</font>"
                    } else {
                        "</font><font color=#F26F8E>" + member_name + ":" + "\t</font>" + "</font><font color=#333333>" + content + "</font>"
                    }
                    // The content was URL-decoded above before being placed into the HTML.
                    inflate.findViewById<TextView>(R.id.comment_tv).setText(Html.fromHtml(html), TextView.BufferType.EDITABLE)
                    comment_ll.addView(inflate)
                    inflate.onClick {
                        val member_id = SPUtil.getString(this@DynamicDetailActivity, "user_id")
                        val talent = SPUtil.getBoolean(this@DynamicDetailActivity, "talent")
                        // The user's own comment can be deleted, any other one is replied to
                        if (thismember_id == member_id && (talent && is_talent == "1" || (!talent && is_talent == "0"))) {
                            PopWindowUtil.showDelPop(object : PopWindowUtil.DelInterface {
                                override fun del() {
                                    // Type "0" rows are deleted through delComment by
                                    // moments_comment_id. Every other type goes through delReply
                                    // by moments_reply_id.
                                    if (type == "0") {
                                        HttpMethods.get().delComment(object : Observer<HttpResult<ChangeCommentResult>> {
                                            override fun onError(e: Throwable) {
                                                isUserRefeshing = true
                                            }

                                            override fun onSubscribe(d: Disposable) {
                                                isUserRefeshing = true
                                            }

                                            override fun onNext(t: HttpResult<ChangeCommentResult>) {
                                                // On success the server returns the updated post,
                                                // which is redrawn in full.
                                                if (t.result == SUCCESS) {
                                                    convert(t.datas.momentsInfo)
                                                } else {
                                                    Toast.makeText(this@DynamicDetailActivity, t.msg, Toast.LENGTH_SHORT).show()
                                                }
                                            }

                                            override fun onComplete() {
                                                isUserRefeshing = false
                                            }

                                        }, SPUtil.getString(this@DynamicDetailActivity, "key"), moments_comment_id)

                                    } else {
                                        HttpMethods.get().delReply(object : Observer<HttpResult<ChangeCommentResult>> {
                                            override fun onError(e: Throwable) {
                                                isUserRefeshing = true

                                            }

                                            override fun onSubscribe(d: Disposable) {
                                                isUserRefeshing = true
                                            }

                                            override fun onNext(t: HttpResult<ChangeCommentResult>) {
                                                if (t.result == SUCCESS) {
                                                    convert(t.datas.momentsInfo)
                                                } else {
                                                    Toast.makeText(this@DynamicDetailActivity, t.msg, Toast.LENGTH_SHORT).show()
                                                }
                                            }

                                            override fun onComplete() {
                                                isUserRefeshing = false
                                            }

                                        }, SPUtil.getString(this@DynamicDetailActivity, "key"), moments_reply_id)
                                    }
                                }

                            }, this@DynamicDetailActivity)
                        } else {
                            if (parent_member_name.isNullOrEmpty())
                                parent_member_name = member_name

                            // The hint is the reply prefix followed by the name of the comment's
                            // author.
                            val tips = "回复 " + member_name
                            board_rl.visibility = View.VISIBLE
                            board_ed.requestFocus()
                            board_ed.setHint(tips)
                            KeyboardUtils.showKeyboard(this@DynamicDetailActivity, board_ed)
                            // Rebinds the shared send button. Setting a listener replaces the
                            // previous one, so sending now replies to this comment until another
                            // action rebinds it.
                            board_send.onClick {
                                val trim = board_ed.getText().toString().trim()
                                // Blank or whitespace-only input sends nothing.
                                if (trim.isNotEmpty()) {
                                    // The field is cleared before the request, and onError puts
                                    // the text back so the user does not lose it.
                                    board_ed.setText("")
                                    board_rl.visibility = View.GONE
                                    KeyboardUtils.hideKeyboard(this@DynamicDetailActivity, board_ed)
                                    HttpMethods.get().replyComment(object : Observer<HttpResult<ChangeCommentResult>> {
                                        override fun onError(e: Throwable) {
                                            board_ed.setText(trim)
                                            Toast.makeText(this@DynamicDetailActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                                        }

                                        override fun onSubscribe(d: Disposable) {
                                        }

                                        override fun onNext(t: HttpResult<ChangeCommentResult>) {
                                            if (t.result == SUCCESS) {
                                                convert(t.datas.momentsInfo)
                                            } else {
                                                Toast.makeText(this@DynamicDetailActivity, t.msg, Toast.LENGTH_SHORT).show()
                                            }
                                        }

                                        override fun onComplete() {
                                        }

                                    }, SPUtil.getString(this@DynamicDetailActivity, "key"), EncodeUtils.urlEncode(trim), moments_comment_id, moments_reply_id)
                                }
                            }

                        }
                    }
                }

            // Joins the liker names with commas and skips repeats. For likes [A, B, A] this builds
            // "A,B,", and the last comma is cut off below to give "A,B".
            val append = StringBuffer()
            if (praiseList != null)
                for (praiseItem in praiseList) {
                    val member_name = praiseItem.member_name
                    // Splits the text built so far. "A,B," splits to [A, B, ""], so B is found and
                    // not added twice.
                    if (!append.split(",").contains(member_name))
                        append.append(member_name + ",")
                }
            if (append.length == 0) {

                praise_ll.visibility = View.GONE
            } else {
                val lastIndexOf = append.lastIndexOf(",")
                praise.text = (append.replace(lastIndexOf, lastIndexOf + 1, ""))
                praise_ll.visibility = View.VISIBLE
            }

        }

        val checkBox = dynamic_like
        val replay = dynamic_replay
        // is_praise "1" means the current user has already liked the post.
        checkBox.isChecked = if ("1" == orderListBean.is_praise) true else false
        // The isPressed guard means only user taps send a request. The rollbacks below set
        // isChecked in code and do not trigger a new request.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // The same addPraise request is sent for both like and unlike. On success the
                // shown name list is then edited locally based on isChecked.
                HttpMethods.get().addPraise(object : Observer<HttpResult<Any>> {
                    override fun onSubscribe(d: Disposable) {
                        // The toggle stays disabled while the request runs; onComplete and onError
                        // enable it again.
                        checkBox?.isEnabled = false
                    }

                    override fun onNext(t: HttpResult<Any>) {
                        if (t.result == SUCCESS) {
                            val memberName = SPUtil.getString(this@DynamicDetailActivity, "member_name")
                            // Rebuilds the list from the text on screen. Starting from "A,B",
                            // liking as C gives [C, A, B] and the text "C,A,B"; unliking removes C
                            // again.
                            val append = StringBuffer(praise.text)
                            val split = append.split(",")
                            val names = arrayListOf<String>()
                            // Empty pieces are dropped, so an empty text gives an empty list
                            // rather than [""].
                            split.forEach { if (!it.isNullOrEmpty()) names.add(it) }
                            if (isChecked)
                                names.add(0, memberName)
                            else
                                names.remove(memberName)


                            val newappend = StringBuffer()
                            for (member_name in names) {
                                // Same repeat check as the first build, so the user's name is
                                // never shown twice.
                                if (!newappend.split(",").contains(member_name))
                                    newappend.append(member_name + ",")
                            }

                            Log.i("split", newappend.toString())


                            if (newappend.length == 0) {
                                praise_ll.visibility = View.GONE
                            } else {
                                val lastIndexOf = newappend.lastIndexOf(",")
                                praise.text = (newappend.replace(lastIndexOf, lastIndexOf + 1, ""))
                                // The parent block is shown as well, because it may have been
                                // hidden when the post had no comments and no likes.
                                praise_comment_parent.visibility = View.VISIBLE

                                praise_ll.visibility = View.VISIBLE
                            }
                        } else {
                            // On a non-SUCCESS result the toggle is flipped back to its state
                            // before the tap.
                            checkBox?.isChecked = !checkBox?.isChecked!!
                            Toast.makeText(this@DynamicDetailActivity, t.msg, Toast.LENGTH_SHORT).show()

                        }
                    }

                    override fun onError(e: Throwable) {
                        checkBox?.isEnabled = true
                        // On a network error the toggle is enabled and flipped back, and the
                        // exception message is shown.
                        checkBox?.isChecked = !checkBox.isChecked
                        Toast.makeText(this@DynamicDetailActivity, e.message.toString(), Toast.LENGTH_SHORT).show()

                    }

                    override fun onComplete() {
                        checkBox?.isEnabled = true
                    }

                }, key, moments_id)
            }
        }

        // Commenting on the post itself uses the same input bar and rebinds the shared send button
        // to addComment.
        replay.onClick {
            val tips = "回复 " + talent_name
            board_rl.visibility = View.VISIBLE
            board_ed.requestFocus()
            board_ed.setHint(tips)
            KeyboardUtils.showKeyboard(this@DynamicDetailActivity, board_ed)
            board_send.onClick {
                val trim = board_ed.getText().toString().trim()
                if (trim.isNotEmpty()) {
                    board_ed.setText("")
                    KeyboardUtils.hideKeyboard(this@DynamicDetailActivity, board_ed)
                    // The field is cleared and the bar hidden before sending; onError restores the
                    // text.
                    board_rl.visibility = View.GONE

                    HttpMethods.get().addComment(object : Observer<HttpResult<ChangeCommentResult>> {
                        override fun onError(e: Throwable) {
                            board_ed.setText(trim)
                            Toast.makeText(this@DynamicDetailActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: HttpResult<ChangeCommentResult>) {
                            if (t.result == SUCCESS) {
                                convert(t.datas.momentsInfo)
                            } else {
                                Toast.makeText(this@DynamicDetailActivity, t.msg, Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onComplete() {
                        }
                    }, SPUtil.getString(this@DynamicDetailActivity, "key"), EncodeUtils.urlEncode(trim), momentType, moments_id)
                }
            }

        }

        // The post body is stored URL-encoded and is decoded before display.
        var urlDecode = EncodeUtils.urlDecode(orderListBean.moments_content)
        var contentTextView = moments_content
        contentTextView.setText(urlDecode, TextView.BufferType.EDITABLE)
        // Text longer than 200 characters starts collapsed to 6 lines with the show-all label.
        // Shorter text hides the toggle.
        if (urlDecode.length > 200) {
            contentTextView.maxLines = 6
            show_all.setText(R.string.all_tv)
            show_all.visibility = View.VISIBLE
        } else {
            show_all.visibility = View.GONE
        }
        show_all.onClick {
            // A maxLines above 6 means the text is expanded. For example, Int.MAX_VALUE collapses
            // to 6, and 6 expands to Int.MAX_VALUE.
            if (contentTextView.maxLines > 6) {
                contentTextView.maxLines = 6
                show_all.setText(R.string.all_tv)
            } else {
                contentTextView.maxLines = Int.MAX_VALUE
                show_all.setText(R.string.shouqi)

            }
        }
        // The image grid adapter is set only when the post has an image list.
        val arrays = orderListBean.images
        if (arrays != null)
            images_gr.setAdapter(GridViewAdapter(this@DynamicDetailActivity, arrays))
        // The author's avatar is loaded with a circular crop.
        Glide.with(this).load(orderListBean.talent_avatar).transform(GlideCircleTransform(this)).into(dynamic_iv)
    }

}
