/*
 * Binds each moment to a recycler row: author, time, avatar, text, image grid, comments and praise
 * names. Click handlers for delete, comment rows, reply and praise are built with this adapter,
 * the row position and the moment id, so they can act back on the list. Comments become colored
 * HTML strings with escaped names and content. Praise names are deduplicated and joined with
 * commas. Rows are reused, so every view a bind may fill is reset on each bind.
 */
package com.bravenia.xiaobai.activity

import android.content.Context
import android.text.Html
import android.text.TextUtils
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

class DynamicMomentsAdapter(val activity: MyOurDynamicActivity, context: Context, layoutId: Int) : CommonRecycleViewAdapter<DynamicData.MomentsList>(context, layoutId) {
    override fun convert(helper: ViewHolderHelper, orderListBean: DynamicData.MomentsList, position: Int) {
        // This runs on every row bind, so the activity's board input closes whenever a row is
        // bound, for example while scrolling.
        activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
        // 2 when the current user is a talent, otherwise 1
        val type = if (SPUtil.getBoolean(activity, "talent")) 2 else 1
        val moments_id = orderListBean.moments_id
        val talent_name = orderListBean.talent_name
        val line = helper.getView<View>(R.id.warning_vp)
        line.visibility = View.GONE
        val gridView = helper.getView<GridViewWithScrollView>(R.id.image_gv)
        val dynamicIv = helper.getView<ImageView>(R.id.dynamic_iv)
        var dynamic_time = helper.getView<TextView>(R.id.dynamic_time)
        dynamic_time.text = orderListBean.timeRule
        var dynamic_delete = helper.getView<TextView>(R.id.dynamic_delete)
        dynamic_delete.visibility = View.VISIBLE
        dynamic_delete.onClick(handler = ShowDeletePop(this,position,moments_id))
        helper.getView<TextView>(R.id.dynamic_name).text = talent_name
        val praiseTV = helper.getView<TextView>(R.id.dynamic_praise)
        // The praise text is cleared first so a reused row never keeps the names from its earlier
        // moment.
        praiseTV.text = ""
        val comment_ll = helper.getView<LinearLayout>(R.id.dynamic_ll)
        // Old comment views from a reused row are removed before this moment's comments are added.
        comment_ll.removeAllViews()
        var comments = orderListBean.comments
        var praise = orderListBean.praise
        // Elvis binds tighter than the comparison, so a null list counts as size 0: comments null
        // with two praises still shows the section.
        if ((comments?.size ?: 0 > 0) || praise?.size ?: 0 > 0) {
            helper.getView<View>(R.id.comment_praise_ll).visibility = View.VISIBLE
            if (comments !== null) {
                for (bean in comments) {
                    // Each comment gets a new inflated view added to comment_ll.
                    val view = View.inflate(activity, R.layout.comments_item, null)
                    val moments_reply_id = bean.moments_reply_id
                    val parent_member_id = bean.parent_member_id
                    val thismember_id = bean.member_id
                    val moments_reply_type = bean.type
                    val is_talent = bean.is_talent
                    val moments_comment_id = bean.moments_comment_id
                    val parent_member_name = bean.parent_member_name
                    val member_name = bean.member_name
                    var content = EncodeUtils.urlDecode(bean.content)
                    var sb: String
                    // type "1" is a reply to another member's comment
                    if (moments_reply_type == "1") {
                        // A reply reads member name, the reply word, parent name and colon, then
                        // content, e.g. "A回复 B:\thi". Other types read "A:\thi".
                        sb = "</font><font color=#F26F8E>" + htmlText(parent_member_name) + ":\t" + "</font>"
                        sb = sb + "</font><font color=#333333>" + htmlText(content) + "</font>"
                        sb = "<font color=#F26F8E>" + htmlText(member_name) + "</font><font color=#333333>" + "回复 " + "</font>" + sb
                    } else {
                        sb = "</font><font color=#F26F8E>" + htmlText(member_name) + ":\t" + "</font>"
                        sb += "</font><font color=#333333>" + htmlText(content) + "</font>"
                    }

                    // Html.fromHtml turns the font tags into colored spans. Escaped names and
                    // content show their markup as plain text.
                    view.findViewById<TextView>(R.id.comment_tv).setText(Html.fromHtml(sb), TextView.BufferType.EDITABLE)
                    comment_ll.addView(view)
                    // The comment handler gets the ids, names, the comment container and the row
                    // position, so it can act on this comment.
                    view.onClick(handler = DynamicCommentClickHandler(thismember_id,is_talent,moments_reply_type,moments_comment_id,moments_reply_id,parent_member_name,member_name,this,comment_ll,position))
                }
            }
            // Holds each unique praiser as "name," in order of the praise list.
            val mName = StringBuffer()
            if (praise !== null) {
                for (praiseData in praise) {
                    val member_name = praiseData.member_name
                    // A name already in the list is not added again.
                    if (!mName.split(",").contains(member_name)) {
                        mName.append("$member_name,")
                    }
                }
            }
            // Empty when praise is null or has no items, i.e. only comments exist, so the praise
            // icon is hidden.
            if (mName.length == 0) {
                helper.getView<View>(R.id.dynamic_iv2).visibility = View.GONE
            } else {
                // Only the trailing comma is dropped: "A,B," becomes "A,B".
                val lastIndexOf = mName.lastIndexOf(",")
                praiseTV.text = mName.replace(lastIndexOf, lastIndexOf + 1, "")
                helper.getView<View>(R.id.dynamic_iv2).visibility = View.VISIBLE
            }
        } else {
            helper.getView<View>(R.id.comment_praise_ll).visibility = View.GONE
        }
        val checkBox = helper.getView<CheckBox>(R.id.dynamic_checkBox)
        val button = helper.getView<ImageView>(R.id.dynamic_button)
        // The previous bind's listener is dropped first, so setting the state does not fire it.
        checkBox.setOnCheckedChangeListener(null)
        // Only the exact string "1" counts as already praised. Any other value, null included,
        // leaves the box unchecked.
        checkBox.isChecked = orderListBean.is_praise.equals("1")
        // The praise listener gets the checkbox, moment, praise text and helper, so it can update
        // this row after a toggle.
        checkBox.setOnCheckedChangeListener(PraiseCheckedChangeListener(this,checkBox,orderListBean,position,praiseTV,helper,moments_id))
        // The reply handler gets the user type from above and the talent name as the target.
        button.onClick(handler = ReplyClick(this,talent_name,position,type,moments_id))
        var dynamic_content = helper.getView<EmojiconTextView>(R.id.dynamic_content)
        var show_all = helper.getView<TextView>(R.id.show_all)
        var moments_content = orderListBean.moments_content
        var decode = EncodeUtils.urlDecode(moments_content)
        // Decoded text longer than 200 characters starts collapsed to 6 lines, with the expand
        // label shown.
        if (decode.length > 200) {
            dynamic_content.maxLines = 6
            show_all.setText(R.string.all_tv)
            show_all.visibility = View.VISIBLE
        } else {
            dynamic_content.maxLines = Integer.MAX_VALUE
            show_all.visibility = View.GONE
        }
        // maxLines above 6 means expanded, so a click collapses. Otherwise it expands. Short texts
        // keep MAX_VALUE, but the label is hidden then.
        show_all.onClick { _ ->
            if (dynamic_content.maxLines > 6) {
                show_all.setText(R.string.all_tv)
                dynamic_content.maxLines = 6
            } else {
                dynamic_content.maxLines = Integer.MAX_VALUE
                show_all.setText(R.string.shouqi)
            }
        }
        // The decoded text is set after maxLines, so the collapsed or expanded state applies at
        // once.
        helper.getView<EmojiconTextView>(R.id.dynamic_content).setText(decode, TextView.BufferType.EDITABLE)
        val images = orderListBean.images
        if (images !== null) {
            gridView.adapter = GridViewAdapter(activity, images)
        } else {
            // The adapter is cleared when there are no images, so a reused row drops the previous
            // moment's pictures.
            gridView.adapter = null
        }
        // The avatar is drawn circular by GlideCircleTransform.
        Glide.with(activity).load(orderListBean.talent_avatar)
                .transform(GlideCircleTransform(activity))
                .into(dynamicIv)
    }

    /**
     * A null value becomes the text "null". Characters such as < are encoded, so "a<b" becomes
     * "a&lt;b".
     */
    private fun htmlText(value: Any?): String {
        return TextUtils.htmlEncode(value.toString())
    }
}
