/*
 * Handles a tap on a comment or reply in a moments list by either offering to delete it or opening
 * a reply box. Both handler classes are suspend lambdas of type CoroutineScope.(View?) -> Unit, so
 * they can be passed to Anko's coroutine onClick. Both read the stored user_id, talent flag and
 * key through SPUtil. If the tapped item is the current user's own, in the same talent state, a
 * delete popup leads to delComment or delReply; otherwise the activity's shared board_rl panel
 * opens and its send button posts replyComment. A successful server response replaces the moment
 * at the captured position in dynamicListAdapter, and the activity's isUserRefeshing flag blocks
 * taps while a delete is in flight.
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
import com.bravenia.xiaobai.utils.PopWindowUtil
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil

import io.github.rockerhieu.emojicon.EmojiconEditText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Click handler for one comment row of MomentsAdapter. momentsReplyId and parentMemberName sit in
 * Ref.ObjectRef boxes, so the nested observers and the send-button listener read and write the
 * same mutable value after construction.
 */
internal class CommentClickHandler(private val activity: MyHomepagActivity, private val thisMemberId: String, private val isTalent: String, private val type: String, private val momentsCommentId: String, private val momentsReplyId: Ref.ObjectRef<String>, private val parentMemberName: Ref.ObjectRef<String>, private val memberName: String, private val commentLl: LinearLayout, private val position: Int) : suspend CoroutineScope.(View?) -> Unit {
    /**
     * This constructor takes plain strings and the adapter. It takes the activity from
     * owner.activity and wraps the reply id and parent name in new Ref boxes, so no two handler
     * instances share those boxes.
     */
    constructor(thisMemberId: String, isTalent: String, type: String, momentsCommentId: String, momentsReplyId: String, parentMemberName: String, memberName: String, owner: MomentsAdapter, commentLl: LinearLayout, position: Int) :
            this(owner.activity, thisMemberId, isTalent, type, momentsCommentId, Ref.ObjectRef<String>().apply { element = momentsReplyId }, Ref.ObjectRef<String>().apply { element = parentMemberName }, memberName, commentLl, position)
        /**
         * Runs on each tap. It returns at once while isUserRefeshing is true. Example: stored
         * user_id "42", talent true, thisMemberId "42" and isTalent "1" open the delete popup. The
         * same user tapping an item with isTalent "0" gets the reply box instead.
         */
        override suspend fun invoke(scope: CoroutineScope, view: View?) {
            if ( activity.isUserRefeshing ) return
            val memberId = SPUtil.getString( activity,"user_id")
            val talent = SPUtil.getBoolean(activity,"talent")
            // The user's own comment in the same talent state may be deleted; any other comment opens the reply box
            if (thisMemberId == memberId && ((talent && isTalent == "1") || (!talent && isTalent == "0"))) {
                PopWindowUtil.showDelPop(object : PopWindowUtil.DelInterface{
                    override fun del() {
                        // A type of "0" marks a top-level comment, which is deleted by
                        // momentsCommentId. Any other value takes the reply path, which deletes by
                        // the id currently held in momentsReplyId.
                        if (type == "0") {
                            HttpMethods.get().delComment(object : Observer<HttpResult<ChangeCommentResult>> {
                                override fun onComplete() {
                                    activity.isUserRefeshing = false
                                }

                                override fun onError(e: Throwable) {
                                    activity.isUserRefeshing = false
                                }

                                // onSubscribe raises the flag before the request runs, and
                                // onComplete or onError lowers it. The early return in invoke
                                // therefore ignores taps for the whole request.
                                override fun onSubscribe(d: Disposable) {
                                    activity.isUserRefeshing = true
                                }

                                override fun onNext(result: HttpResult<ChangeCommentResult>) {
                                    if (result.result == BaseActivity.SUCCESS) {
                                        // The server sends back the whole updated moment. It
                                        // replaces the list item at position, so no comment is
                                        // removed locally.
                                        activity.dynamicListAdapter.replaceAt(position, result.datas.momentsInfo)
                                    } else {
                                        Toast.makeText( activity, result.msg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }, SPUtil.getString( activity,"key"), momentsCommentId)
                        } else {
                            // Same observer as the comment deletion, and it manages the flag the
                            // same way. Only the endpoint and the id sent differ.
                            HttpMethods.get().delReply(object : Observer<HttpResult<ChangeCommentResult>> {
                                override fun onComplete() {
                                    activity.isUserRefeshing = false
                                }

                                override fun onError(e: Throwable) {
                                    activity.isUserRefeshing = false
                                }

                                override fun onSubscribe(d: Disposable) {
                                    activity.isUserRefeshing = true
                                }

                                override fun onNext(result: HttpResult<ChangeCommentResult>) {
                                    if (result.result == BaseActivity.SUCCESS) {
                                        activity.dynamicListAdapter.replaceAt(position, result.datas.momentsInfo)
                                    } else {
                                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                                    }
                                }

                            }, SPUtil.getString(activity, "key"), momentsReplyId.element)
                        }
                    }
                }, activity)
            } else {
                // parentMemberName is set to the tapped member's name only when it is empty. A
                // name that is already there is kept.
                if (parentMemberName.element.isNullOrEmpty()) {
                    parentMemberName.element = memberName
                }
                val tips = "回复 $memberName"
                // Shows the activity's shared comment board, focuses its edit text and raises the
                // soft keyboard. The hint is the fixed prefix followed by the name of the member
                // being answered.
                activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
                activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
                activity.findViewById<EmojiconEditText>(R.id.board_ed).hint = tips
                KeyboardUtils.showKeyboard( activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                // Each tap sets a new listener on board_send and replaces the old one. Only the
                // ids of the most recently tapped comment are sent.
                activity.findViewById<Button>(R.id.board_send).onClick {
                    val text = activity.findViewById<EmojiconEditText>(R.id.board_ed).text.toString().trim()
                    // Input that is empty or only whitespace after trimming sends nothing and
                    // leaves the board open.
                    if (text.isNotEmpty()) {
                        activity.findViewById<EmojiconEditText>(R.id.board_ed).setText("")
                        activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
                        KeyboardUtils.hideKeyboard( activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                        // The trimmed text is URL-encoded and sent with the key, the comment id
                        // and the reply id held at click time.
                        HttpMethods.get().replyComment(object : Observer<HttpResult<ChangeCommentResult>> {
                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                                // On a network error, the trimmed text goes back into the cleared
                                // edit box so it can be sent again. A rejection in onNext only
                                // shows the server's message.
                                activity.findViewById<EmojiconEditText>(R.id.board_ed).setText(text)
                                Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(result: HttpResult<ChangeCommentResult>) {
                                if (result.result == BaseActivity.SUCCESS) {
                                    activity.dynamicListAdapter.replaceAt(position, result.datas.momentsInfo)
                                } else {
                                    Toast.makeText( activity, result.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, SPUtil.getString( activity,"key"), EncodeUtils.urlEncode(text), momentsCommentId, momentsReplyId.element)
                    }
                }
            }

        }

    }

/**
 * The same tap handling for DynamicMomentsAdapter rows, reaching the activity through
 * owner.activity each time. memberId, isTalent and type are nullable here. A null isTalent matches
 * neither talent state, so it always opens the reply box. A null type is not "0", so it takes the
 * reply-deletion path.
 */
internal class DynamicCommentClickHandler(private val memberId: String?, private val isTalent: String?, private val type: String?, private val momentsCommentId: String, private val momentsReplyId: Ref.ObjectRef<String>, private val parentMemberName: Ref.ObjectRef<String>, private val memberName: String, private val owner: DynamicMomentsAdapter, private val commentLl: LinearLayout, private val position: Int) : suspend CoroutineScope.(View?) -> Unit {
    /**
     * This constructor takes non-null strings and puts the reply id and parent name into their own
     * new Ref boxes.
     */
    constructor(memberId: String, isTalent: String, type: String, momentsCommentId: String, momentsReplyId: String, parentMemberName: String, memberName: String, owner: DynamicMomentsAdapter, commentLl: LinearLayout, position: Int) :
            this(memberId, isTalent, type, momentsCommentId, Ref.ObjectRef<String>().apply { element = momentsReplyId }, Ref.ObjectRef<String>().apply { element = parentMemberName }, memberName, owner, commentLl, position)
    /**
     * The coroutine entry point only calls run, which holds all the logic and can also be called
     * outside a CoroutineScope.
     */
    override suspend fun invoke(scope: CoroutineScope, view: View?) = run()

    fun run() {
        // Taps are ignored while a delete request started from either handler has the flag raised.
        if (owner.activity.isUserRefeshing) {
            return
        }
        val userId = SPUtil.getString(owner.activity, "user_id")
        val talent = SPUtil.getBoolean(owner.activity, "talent")
        // Own comment or reply: offer deletion instead of replying
        if (memberId == userId && (talent && isTalent == "1" || !talent && isTalent == "0")) {
            PopWindowUtil.showDelPop(object : PopWindowUtil.DelInterface {
                override fun del() {
                    // "0" deletes the top-level comment by momentsCommentId. Every other type,
                    // null included, deletes the reply held in momentsReplyId.
                    if (type == "0") {
                        HttpMethods.get().delComment(object : Observer<HttpResult<ChangeCommentResult>> {
                            // Raising the flag here and lowering it in onError and onComplete
                            // keeps the flag set for exactly the lifetime of the request.
                            override fun onSubscribe(d: Disposable) {
                                owner.activity.isUserRefeshing = true
                            }

                            override fun onError(e: Throwable) {
                                owner.activity.isUserRefeshing = false
                            }

                            override fun onComplete() {
                                owner.activity.isUserRefeshing = false
                            }

                            override fun onNext(momentsInfoHttpResult: HttpResult<ChangeCommentResult>) {
                                if (momentsInfoHttpResult.result == BaseActivity.SUCCESS) {
                                    // The safe call skips the list update when dynamicListAdapter
                                    // is null. A failed result only shows the server message.
                                    owner.activity.dynamicListAdapter?.replaceAt(position, momentsInfoHttpResult.datas.momentsInfo)
                                } else {
                                    Toast.makeText(owner.activity, momentsInfoHttpResult.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, SPUtil.getString(owner.activity, "key"), momentsCommentId)
                    } else {
                        // Mirrors the comment deletion above, but calls the reply endpoint.
                        HttpMethods.get().delReply(object : Observer<HttpResult<ChangeCommentResult>> {
                            override fun onSubscribe(d: Disposable) {
                                owner.activity.isUserRefeshing = true
                            }

                            override fun onError(e: Throwable) {
                                owner.activity.isUserRefeshing = false
                            }

                            override fun onComplete() {
                                owner.activity.isUserRefeshing = false
                            }

                            override fun onNext(momentsInfoHttpResult: HttpResult<ChangeCommentResult>) {
                                if (momentsInfoHttpResult.result == BaseActivity.SUCCESS) {
                                    owner.activity.dynamicListAdapter?.replaceAt(position, momentsInfoHttpResult.datas.momentsInfo)
                                } else {
                                    Toast.makeText(owner.activity, momentsInfoHttpResult.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, SPUtil.getString(owner.activity, "key"), momentsReplyId.element)
                    }
                }
            }, owner.activity)

        } else {


            // The parent name is filled from the tapped member only when nothing was passed in.
            if (parentMemberName.element.isNullOrEmpty()) {
                parentMemberName.element = memberName
            }
            // The hint for the shared input board, built from the member being replied to.
            val tips = "回复 " + memberName

            owner.activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
            owner.activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
            owner.activity.findViewById<EmojiconEditText>(R.id.board_ed).hint = tips
            KeyboardUtils.showKeyboard(owner.activity,owner.activity.findViewById<EmojiconEditText>(R.id.board_ed))
            // Replaces any earlier listener on the send button, so sending uses this handler's
            // comment and reply ids.
            owner.activity.findViewById<Button>(R.id.board_send).onClick {
                // The raw text is read first and then trimmed. The trimmed form is what gets sent
                // and what is restored on error.
                val s = owner.activity.findViewById<EmojiconEditText>(R.id.board_ed).text.toString()
                val trim = s.trim()
                if (trim.isNotEmpty()) {
                    // The input is cleared and the board hidden before the request. A network
                    // failure puts the text back.
                    owner.activity.findViewById<EmojiconEditText>(R.id.board_ed).setText("")
                    owner.activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
                    KeyboardUtils.hideKeyboard(owner.activity,owner.activity.findViewById<EmojiconEditText>(R.id.board_ed))
                    // Unlike the delete paths, this observer leaves isUserRefeshing untouched.
                    HttpMethods.get().replyComment(object : Observer<HttpResult<ChangeCommentResult>> {
                        override fun onSubscribe(d: Disposable) {}
                        // Restores the trimmed text into the cleared input and shows the generic
                        // network error string.
                        override fun onError(e: Throwable) {
                            owner.activity.findViewById<EmojiconEditText>(R.id.board_ed).setText(trim)
                            Toast.makeText(owner.activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                        }
                        override fun onComplete() {}
                        // On success, the returned moment replaces the row at position. Otherwise
                        // the server message is shown as a toast.
                        override fun onNext(momentsInfoHttpResult: HttpResult<ChangeCommentResult>) {
                            if (momentsInfoHttpResult.result == BaseActivity.SUCCESS) {
                                owner.activity.dynamicListAdapter?.replaceAt(position, momentsInfoHttpResult.datas.momentsInfo)

                            } else {
                                Toast.makeText(owner.activity, momentsInfoHttpResult.msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, SPUtil.getString(owner.activity, "key"), EncodeUtils.urlEncode(trim), momentsCommentId, momentsReplyId.element)

                }
            }
        }
    }

}
