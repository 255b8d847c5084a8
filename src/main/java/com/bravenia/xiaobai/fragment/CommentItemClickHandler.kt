/*
 * Handles a tap on one comment or reply under a moment in the dynamic list. If the tapped item is
 * the logged-in user's own and its talent flag matches the stored one, a delete popup calls
 * delComment or delReply. Otherwise the fragment's reply board opens, and sending posts the text
 * through addCommentItem. Each successful response replaces the moment at position in the adapter
 * with the returned momentsInfo; a failed result shows a toast. The fragment's isUserRefeshing
 * flag is shared: invoke exits while it is set, and only the delete observers set and clear it.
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
import com.bravenia.xiaobai.utils.PopWindowUtil
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil
import io.github.rockerhieu.emojicon.EmojiconEditText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 评论点击处理器
 *
 * @param thisMemberId 当前评论的人员ID
 * @param isTalent 当前评论人员是否为达人（1-是，0-否）
 * @param type 是否是动态评论（0-评论，其他-回复）
 * @param momentsCommentId 评论ID
 * @param momentsReplyId 点击回复ID
 * @param parentMemberName 点击回复名称
 * @param memberName 点击名称
 * @param fragment 所在的动态页面
 * @param commentLl 评论区域布局
 * @param position 动态在列表中的位置
 */
internal class CommentItemClickHandler(
        private val thisMemberId: String,
        private val isTalent: String,
        private val type: String,
        private val momentsCommentId: String,
        private val momentsReplyId: String,
        private var parentMemberName: String?,
        private val memberName: String,
        private val fragment: DynamicFragment,
        private val commentLl: LinearLayout,
        private val position: Int) {

    /**
     * The tapped view v is not read; everything comes from the constructor fields and
     * SharedPreferences.
     */
    fun invoke(v: View) {
        // Taps are ignored while a delete request started here or elsewhere in the fragment still
        // holds the flag.
        if (fragment.isUserRefeshing) return
        val memberId = SPUtil.getString(fragment.mActivity, "user_id")
        val talent = SPUtil.getBoolean(fragment.mActivity, "talent")
        // An own item whose isTalent does not match the stored talent flag skips the delete branch
        // and opens the reply board like anyone else's item.
        if (thisMemberId == memberId) {
            // 自己的评论：弹出删除框
            if (talent && isTalent == "1" || !talent && isTalent == "0") {
                // The role string goes to both delete calls: a talent user deleting an item with
                // isTalent "1" sends "moments", and a non-talent user with isTalent "0" sends
                // "member".
                val act = if (talent) "moments" else "member"
                PopWindowUtil.showDelPop(object : PopWindowUtil.DelInterface {
                    override fun del() {
                        // Type "0" marks a top-level comment deleted by momentsCommentId; any
                        // other value deletes a reply by momentsReplyId.
                        if (type == "0") {
                            HttpMethods.get().delComment(object : Observer<HttpResult<ChangeCommentResult>> {
                                override fun onNext(result: HttpResult<ChangeCommentResult>) {
                                    if (result.result == BaseActivity.SUCCESS) {
                                        // The whole moment at the position fixed at construction
                                        // is swapped for the server's updated copy, so its comment
                                        // area redraws from fresh data.
                                        fragment.dynamicListAdapter?.replaceAt(position, result.datas.momentsInfo)
                                    } else {
                                        Toast.makeText(fragment.activity, result.msg, Toast.LENGTH_SHORT).show()
                                    }
                                }

                                override fun onComplete() {
                                    fragment.isUserRefeshing = false
                                }

                                override fun onError(e: Throwable) {
                                    fragment.isUserRefeshing = false
                                }

                                // Setting the flag on subscribe blocks further taps on any comment
                                // until onComplete or onError clears it.
                                override fun onSubscribe(d: Disposable) {
                                    fragment.isUserRefeshing = true
                                }


                            }, SPUtil.getString(fragment.mActivity, "key"), momentsCommentId, act)
                        } else {
                            HttpMethods.get().delReply(object : Observer<HttpResult<ChangeCommentResult>> {
                                override fun onNext(result: HttpResult<ChangeCommentResult>) {
                                    if (result.result == BaseActivity.SUCCESS) {
                                        fragment.dynamicListAdapter?.replaceAt(position, result.datas.momentsInfo)
                                    } else {
                                        Toast.makeText(fragment.activity, result.msg, Toast.LENGTH_SHORT).show()
                                    }
                                }

                                override fun onComplete() {
                                    fragment.isUserRefeshing = false
                                }

                                override fun onError(e: Throwable) {
                                    fragment.isUserRefeshing = false

                                }

                                override fun onSubscribe(d: Disposable) {
                                    fragment.isUserRefeshing = true

                                }

                            }, SPUtil.getString(fragment.mActivity, "key"), momentsReplyId, act)
                        }
                    }
                }, fragment.mActivity)
                // Returning here keeps the reply board from opening after the delete popup is
                // shown.
                return
            }
        }
        // The name is filled in only when null or empty.
        if (parentMemberName == null || parentMemberName?.isEmpty() == true) parentMemberName = memberName
        // The hint names the tapped person, for example "回复 " followed by memberName.
        val tips = "回复 $memberName"
        fragment.view!!.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
        fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
        fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).hint = tips
        KeyboardUtils.showKeyboard(fragment.mActivity, fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
        // Each invoke installs a new send listener, replacing the previous one, so a send always
        // uses the ids of the most recently tapped item.
        fragment.view!!.findViewById<Button>(R.id.board_send).onClick {
            val sendContet = fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).text.toString().trim()
            // Input that is empty after trimming does nothing, and the board and keyboard stay
            // open.
            if (sendContet.isEmpty()) return@onClick
            fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).setText("")
            fragment.view!!.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
            KeyboardUtils.hideKeyboard(fragment.mActivity, fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
            // The text is URL-encoded before sending, and onError decodes it back when it restores
            // the text.
            addCommentItem(EncodeUtils.urlEncode(sendContet), momentsCommentId, momentsReplyId)
        }

    }

    /**
     * Unlike the delete calls, this request never touches isUserRefeshing, so taps stay possible
     * while it runs.
     */
    private fun addCommentItem(comment: String, commentId: String, replyId: String) {
        HttpMethods.get().replyComment(object : Observer<HttpResult<ChangeCommentResult>> {
            override fun onComplete() {
            }

            override fun onNext(result: HttpResult<ChangeCommentResult>) {
                if (result.result == BaseActivity.SUCCESS) {
                    fragment.dynamicListAdapter?.replaceAt(position, result.datas.momentsInfo)
                } else {
                    Toast.makeText(fragment.activity, result.msg, Toast.LENGTH_SHORT).show()
                }
            }


            override fun onError(e: Throwable) {
                // On a network error the decoded text is put back into the hidden board's input so
                // it is not lost; the safe calls skip this when the fragment has no view.
                fragment.view?.findViewById<EmojiconEditText>(R.id.board_ed)?.setText(EncodeUtils.urlDecode(comment))
                Toast.makeText(fragment.activity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onSubscribe(d: Disposable) {

            }

        }, SPUtil.getString(fragment.mActivity, "key"), comment, commentId, replyId)
    }
}
