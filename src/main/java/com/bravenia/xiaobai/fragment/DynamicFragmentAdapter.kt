/*
 * Binds one moments list entry per row. It fills the avatar, name, date and content, which
 * collapses to six lines over 200 characters, plus the image grid, the comment lines rendered from
 * colored HTML, and the deduplicated praise names. Praise and reply controls appear only when the
 * stored "talent" flag is false. Clicks are handed to CommentItemClickHandler, PraiseCheckListener
 * and ReplyBoxSetup, and the avatar opens MyHomepagActivity with the talent id. Every bind also
 * hides the fragment's board_rl, and expanding or collapsing writes maxLine and textLine back into
 * the item from getData(position).
 */
package com.bravenia.xiaobai.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.adapter.GridViewAdapter
import com.bravenia.xiaobai.data.DynamicData
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.widget.GridViewWithScrollView
import io.github.rockerhieu.emojicon.EmojiconTextView
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Binding dereferences both fragment.view and fragment.mActivity with !!, so rows must only bind
 * while the fragment is attached and has its view.
 */
class DynamicFragmentAdapter(val fragment: DynamicFragment, context: Context, layoutId: Int)
    : CommonRecycleViewAdapter<DynamicData.MomentsList>(context, layoutId) {

    override fun convert(helper: ViewHolderHelper, orderListBean: DynamicData.MomentsList, position: Int) {

        // Any open reply board in the fragment's view is hidden whenever a row binds, not only
        // when the user dismisses it.
        fragment.view!!.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
        // reply reference type, talents use 2
        var ref = 1
        // ref is passed to ReplyBoxSetup, so a talent account's replies carry 2 and everyone
        // else's carry 1.
        val talence = SPUtil.getBoolean(fragment.mActivity!!, "talent")
        if (talence) {
            ref = 2
        }
        val talentId = orderListBean.talent_id
        val momentsId = orderListBean.moments_id
        val talentName = orderListBean.talent_name
        val gridViewLinearLayout: View = helper.getView<View>(R.id.line)!!
        val gr: GridViewWithScrollView = helper.getView<GridViewWithScrollView>(R.id.images_gr)!!
        val dynamicIv: ImageView = helper.getView<ImageView>(R.id.dynamic_iv)!!
        val date: TextView = helper.getView<TextView>(R.id.date_tv)!!
        date.text = orderListBean.timeRule
        val publisher: TextView = helper.getView<TextView>(R.id.publisher_tv)!!
        publisher.text = talentName

        var praise: String

        val praiseTV = helper.getView<TextView>(R.id.praise_tv)!!
        // Rows are recycled, so the praise text and comment rows are reset here; otherwise the
        // previous item's names and comments would remain visible.
        praiseTV.text = ""
        val commentLl = helper.getView<LinearLayout>(R.id.comment_ll)!!
        commentLl.removeAllViews()
        // The whole comments area is hidden only when both comments and praise are null or empty;
        // either one alone keeps it visible.
        if ((orderListBean.comments == null || orderListBean.comments!!.size <= 0) && (orderListBean.praise == null || orderListBean.praise!!.size <= 0)) {
            helper.getView<View>(R.id.comments_rl)!!.visibility = View.GONE
        } else {
            helper.getView<View>(R.id.comments_rl)!!.visibility = View.VISIBLE
            if (orderListBean.comments != null) {
                for (comment in orderListBean.comments!!) {
                    val inflate = View.inflate(fragment.mActivity!!, R.layout.comments_item, null)
                    val replyId = comment.moments_reply_id
                    val parentMemberId = comment.parent_member_id
                    val thismemberId = comment.member_id
                    val type = comment.type
                    val isTalent = comment.is_talent
                    val momentsCommentId = comment.moments_comment_id
                    val parentName = comment.parent_member_name
                    val memberName = comment.member_name
                    val content = EncodeUtils.urlDecode(comment.content)
                    // Type "1" renders as a reply: with member A, parent B and content "hi" it
                    // reads "A回复 B:\thi", names in #F26F8E and the rest in #333333. Any other type
                    // renders as "A:\thi".
                    if (type == "1") {
                        praise = "</font><font color=#F26F8E>" + parentName + ":\t</font>"
                        praise += "</font><font color=#333333>" + content + "</font>"
                        praise = "<font color=#F26F8E>" + memberName +
                                "</font><font color=#333333>回复 </font>" + praise
                    } else {
                        praise = "</font><font color=#F26F8E>" + memberName + ":\t</font>"
                        praise += "</font><font color=#333333>" + content + "</font>"

                    }

                    val text = inflate.findViewById<TextView>(R.id.comment_tv)
                    // Html.fromHtml turns the font tags into colored spans, and the decoded
                    // content is inserted into that markup as it stands.
                    text.setText(Html.fromHtml(praise), TextView.BufferType.EDITABLE)
                    commentLl.addView(inflate)

                    // Own comment: delete after the confirm popup; any other: the reply box.
                    inflate.onClick {
                        // Each click handler is built from this comment's own captured values, so
                        // it acts on the tapped comment and not on the last one in the loop.
                        CommentItemClickHandler(thismemberId, isTalent, type, momentsCommentId, replyId,
                                parentName, memberName, fragment, commentLl, position).invoke(inflate)
                    }
                }


            }
            // Names are deduplicated against the names already joined; for example praise A, B, A
            // gives "A,B,".
            val append = StringBuffer()
            if (orderListBean.praise != null) {
                for (temName in orderListBean.praise!!) {
                    val memberName = temName.member_name
                    // The buffer is split on commas for every praise entry, so a name containing a
                    // comma would not match its earlier entry.
                    if (!append.split(",").contains(memberName)) {
                        append.append(memberName + ",")
                    }
                }
            }
            // With comments but no praise names, the praise row is hidden while the comments area
            // stays visible.
            if (append.length == 0) {
                helper.getView<View>(R.id.greate_ll)!!.visibility = View.GONE
            } else {
                // Removes the trailing comma, turning "A,B," into "A,B".
                val lastIndexOf = append.lastIndexOf(",")
                append.replace(lastIndexOf, lastIndexOf + 1, "")
                praiseTV.text = append

                helper.getView<View>(R.id.greate_ll)!!.visibility = View.VISIBLE
            }

        }
        val checkBox = helper.getView<CheckBox>(R.id.checkbox)!!
        val replay = helper.getView<ImageView>(R.id.replay_iv)!!
        // The "talent" flag is read again here; when it is true both the reply icon and the praise
        // checkbox are hidden.
        if (!SPUtil.getBoolean(fragment.mActivity!!, "talent")) {
            replay.visibility = View.VISIBLE
            checkBox.visibility = View.VISIBLE
            // Sets the checked state from is_praise before this bind installs its own listener; the
            // previous bind's listener is dropped first so that it does not fire.
            checkBox.setOnCheckedChangeListener(null)
            if (orderListBean.is_praise == "1") {
                checkBox.isChecked = true
            } else {
                checkBox.isChecked = false
            }
            // The listener gets praiseTV and the view holder helper so it can update this row's
            // praise state in place.
            checkBox.setOnCheckedChangeListener(PraiseCheckListener(this, checkBox, orderListBean, position, praiseTV, helper, momentsId))
            replay.onClick { ReplyBoxSetup(this@DynamicFragmentAdapter, talentName, position, ref, momentsId).setup() }
        } else {
            replay.visibility = View.GONE
            checkBox.visibility = View.GONE
        }

        // The line view is hidden on every bind.
        gridViewLinearLayout.visibility = View.GONE

        val momentText = helper.getView<EmojiconTextView>(R.id.moment_tv)!!

        val showAll = helper.getView<TextView>(R.id.show_all_tv)!!
        // String concatenation turns a null moments_content into the text "null" instead of
        // throwing before decoding.
        val momentsContent = EncodeUtils.urlDecode("" + orderListBean.moments_content)
        momentText.setText(momentsContent, TextView.BufferType.EDITABLE)
        // The length is measured after URL decoding; for example, 201 decoded characters get six
        // lines and the "all" label, and 200 show in full.
        if (momentsContent.length > 200) {
            momentText.maxLines = 6
            showAll.setText(R.string.all_tv)
            showAll.visibility = View.VISIBLE
        } else {
            momentText.maxLines = Integer.MAX_VALUE
            showAll.visibility = View.GONE
        }
        // The toggle decides by comparing the label with R.string.all_tv, so the label text itself
        // holds the expanded or collapsed state of the row.
        showAll.onClick {
            val tvText = showAll.text
            if (showAll.text == fragment.getString(R.string.all_tv)) {
                momentText.setMaxLines(Integer.MAX_VALUE)
                momentText.ellipsize = null
                showAll.setText(R.string.collapse_tv)
                val data = getData(position)
                data.maxLine = Integer.MAX_VALUE
                data.textLine = tvText.toString()
            } else {
                momentText.maxLines = 6
                showAll.setText(R.string.all_tv)
                val data = getData(position)
                data.maxLine = 6
                data.textLine = tvText.toString()
            }
        }
        val images = orderListBean.images
        // The grid adapter is replaced by the item's images, or cleared when it has none.
        if (images != null) {
            // A new GridViewAdapter is built from the activity and this item's images on each
            // bind.
            gr.adapter = GridViewAdapter(fragment.mActivity, images)
        } else {
            gr.adapter = null
        }

        // Glide is tied to the fragment's lifecycle and applies GlideCircleTransform to the avatar
        // before setting it on dynamicIv.
        Glide.with(fragment)
                .load(orderListBean.talent_avatar)
                .transform(GlideCircleTransform(fragment.mActivity!!))
                .into(dynamicIv)

        // The same Bundle carrying talentId is attached as extras and, on API 16 and above, also
        // passed as the startActivity options. MomentsListIntentInit is applied to the intent
        // before the start.
        dynamicIv.onClick {
            val options = Bundle()
            options.putString("talentId", talentId)
            val activity = fragment.activity
            val intent = Intent(activity, MyHomepagActivity::class.java)
            intent.putExtras(options)
            MomentsListIntentInit.invoke(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity!!.startActivity(intent, options)
            } else
                activity!!.startActivity(intent)
        }

    }

}
