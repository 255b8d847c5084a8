/*
 * Binds each DynamicData.MomentsList item to a recycler row for MyHomepagActivity: avatar, name,
 * time, text, image grid, a praise line and one inflated row per comment. Clicks are handed to
 * CommentClickHandler, PraiseCheckedListener and the activity's replyClick, and each receives this
 * adapter and the item's position. Every bind also hides the activity's board_rl input bar. The
 * stored "talent" preference, combined with activity.isTalentYourself, decides whether the praise
 * and comment controls are shown.
 */
package com.bravenia.xiaobai.activity

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.GridViewAdapter
import com.bravenia.xiaobai.data.DynamicData
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.widget.GridViewWithScrollView

import io.github.rockerhieu.emojicon.EmojiconTextView

import org.jetbrains.anko.sdk25.coroutines.onClick

class MomentsAdapter : CommonRecycleViewAdapter<DynamicData.MomentsList> {
    var activity: MyHomepagActivity

    constructor(activity: MyHomepagActivity, context: Context, layoutId: Int) : super(context, layoutId) {
        this.activity = activity
    }

    override fun convert(helper: ViewHolderHelper, orderListBean: DynamicData.MomentsList, position: Int) {
        // This runs on every bind, so binding any row also hides the input bar.
        activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
        // flag becomes 2 when the stored "talent" preference is true, otherwise 1. It is passed on
        // to replyClick. The !! throws if the preference read yields null.
        var flag = 1
        val talent = SPUtil.getBoolean(activity, "talent")
        if (talent!!) {
            flag = 2
        }
        val moments_id = orderListBean.moments_id
        val talent_name = orderListBean.talent_name
        val line = helper.getView<View>(R.id.line)
        val imagesGr = helper.getView<View>(R.id.images_gr) as GridViewWithScrollView
        val dynamicIv = helper.getView<View>(R.id.dynamic_iv) as ImageView
        (helper.getView<View>(R.id.dynamic_date_tv) as TextView).text = orderListBean.timeRule
        (helper.getView<View>(R.id.dynamic_name_tv) as TextView).text = talent_name
        val praiseTV = helper.getView<View>(R.id.praise_tv) as TextView
        // A recycled row may still hold a previous item's praise text and comment rows, so both
        // are cleared before being rebuilt.
        praiseTV.text = ""
        val comment_ll = helper.getView<View>(R.id.comment_ll) as LinearLayout
        comment_ll.removeAllViews()
        // praise_ll shows when either list has entries. A null list counts as empty, and the ?:
        // emptyList() in both loops handles that case too.
        if (orderListBean.comments != null && orderListBean.comments.size > 0
                || orderListBean.praise != null && orderListBean.praise.size > 0) {
            helper.getView<View>(R.id.praise_ll).visibility = View.VISIBLE
            for (comments in orderListBean.comments ?: emptyList()) {
                val view = View.inflate(activity, R.layout.comments_item, null)
                val moments_reply_id = comments.moments_reply_id
                val parent_member_id = comments.parent_member_id
                val thismember_id = comments.member_id
                val type = comments.type
                val is_talent = comments.is_talent
                val moments_comment_id = comments.moments_comment_id
                val parent_member_name = comments.parent_member_name
                val member_name = comments.member_name
                val content = EncodeUtils.urlDecode(comments.content)
                var comment: String
                // For type "1" the row shows member_name, then a grey 回复, then parent_member_name
                // and a colon in pink, then the content. For example, A replying to B with "hi"
                // reads "A回复 B:\thi". Any other type reads "A:\thi".
                if ((type == "1")) {
                    comment = ("</font><font color=#F26F8E>" + parent_member_name + ":\t</font>"
                            + "</font><font color=#333333>" + content + "</font>")
                    comment = ("<font color=#F26F8E>" + member_name + "</font>"
                            + "<font color=#333333>回复 </font>" + comment)
                } else {
                    comment = ("</font><font color=#F26F8E>" + member_name + ":\t</font>"
                            + "</font><font color=#333333>" + content + "</font>")
                }
                val commentTV = view.findViewById<TextView>(R.id.comment_tv)
                // Html.fromHtml turns the font tags into coloured spans.
                commentTV.setText(Html.fromHtml(comment), TextView.BufferType.EDITABLE)
                comment_ll.addView(view)
                // Each comment row gets its own CommentClickHandler, which carries that comment's
                // ids and names, the item position, this adapter and comment_ll.
                view.onClick(handler = CommentClickHandler(thismember_id, is_talent, type, moments_comment_id, moments_reply_id, parent_member_name, member_name,
                        this, comment_ll, position))
            }
            // Builds unique praiser names as "A,B," and then cuts the trailing comma.
            val strBuffer = StringBuffer()
            for (praise in orderListBean.praise ?: emptyList()) {
                val member_name = praise.member_name
                // A name already in the list is not appended again.
                if (!strBuffer.split(",").contains(member_name)) {
                    strBuffer.append(member_name + ",")
                }
            }
            // The buffer is empty when praise has no entries, for example when only comments
            // exist. In that case praiseline_v is hidden.
            if (strBuffer.length == 0) {
                helper.getView<View>(R.id.praiseline_v).visibility = View.GONE
            } else {
                // Only the last comma is removed, so names A and B give "A,B," and then "A,B".
                val index = strBuffer.lastIndexOf(",")
                praiseTV.text = strBuffer.replace(index, index + 1, "")
                helper.getView<View>(R.id.praiseline_v).visibility = View.VISIBLE
            }
        } else {
            helper.getView<View>(R.id.praise_ll).visibility = View.GONE
        }
        val praise_cb = helper.getView<View>(R.id.praise_cb) as CheckBox
        val comment_iv = helper.getView<View>(R.id.comment_iv) as ImageView
        // A viewer whose "talent" preference is true gets no praise or comment controls unless
        // isTalentYourself is true. The !! throws if the preference read yields null.
        if (!activity.isTalentYourself && SPUtil.getBoolean(activity, "talent")!!) {
            comment_iv.visibility = View.GONE
            praise_cb.visibility = View.GONE
        } else {
            // Checked only when is_praise() is exactly "1". The previous bind's listener is dropped
            // first, so setting the state does not fire it.
            praise_cb.setOnCheckedChangeListener(null)
            praise_cb.isChecked = (orderListBean.is_praise == ("1"))
            praise_cb.setOnCheckedChangeListener(PraiseCheckedListener(this, praise_cb, orderListBean, position,
                    praiseTV, helper, moments_id))
            // The talent_name, flag and moments_id captured at bind time are passed to replyClick.
            comment_iv.onClick { activity.replyClick(talent_name, position, flag, moments_id) }
        }
        // Only the first row shows line.
        if (position == 0) {
            line.visibility = View.VISIBLE
        } else {
            line.visibility = View.GONE
        }

        val textView = helper.getView<View>(R.id.content_tv) as EmojiconTextView
        val show_all_tv = helper.getView<View>(R.id.show_all_tv) as TextView
        val content = EncodeUtils.urlDecode(orderListBean.moments_content)

        // The length is counted after URL decoding. Text over 200 characters is cut to 6 lines and
        // gets the show_all_tv toggle. Shorter text has no line limit and no toggle.
        if (content.length > 200) {
            textView.setMaxLines(6)
            show_all_tv.setText(R.string.all_tv)
            show_all_tv.visibility = View.VISIBLE
        } else {
            textView.setMaxLines(Integer.MAX_VALUE)
            show_all_tv.visibility = View.GONE
        }
        // The toggle's click is wired on every bind, even while show_all_tv is hidden.
        show_all_tv.onClick { toggleExpand(textView, show_all_tv) }
        (helper.getView<View>(R.id.content_tv) as EmojiconTextView).setText(content, TextView.BufferType.EDITABLE)
        val split_images = orderListBean.images
        // The image grid adapter is replaced by the item's images, or cleared when it has none.
        if (split_images != null) {
            //表示有图片
            imagesGr?.setAdapter(GridViewAdapter(activity, split_images))
        } else {
            imagesGr?.setAdapter(null)
        }
        // The avatar URL is loaded through Glide into dynamic_iv with GlideCircleTransform
        // applied.
        activity.let { it ->
            Glide.with(it)
                    .load(orderListBean.talent_avatar)
                    .transform(GlideCircleTransform(activity))
                    .into(dynamicIv)
        }
    }
}
