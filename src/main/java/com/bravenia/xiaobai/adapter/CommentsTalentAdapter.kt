/*
 * Binds a list of message entries to list rows, each showing avatar, name, time, an image, and
 * either a like icon or decoded comment text. Tapping a row opens the detail activity with the
 * entry's pid as the "id" extra. If pid is null or empty, the entry is removed from the caller's
 * list instead and the list is refreshed. The list is shared with the caller, so this removal
 * changes it for them too.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.DynamicDetailActivity
import com.bravenia.xiaobai.data.NewMsgData
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.ViewHolderUtil

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 消息列表适配器：显示评论与点赞消息
 */
class CommentsTalentAdapter(
        var activity: Activity,
        var msgList: ArrayList<NewMsgData.MsgList>) : BaseAdapter() {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder = ViewHolderUtil.create(convertView, parent, R.layout.layout_commentstalent_item)
        val msgListBean = msgList[position]

        // Position and entry are captured when the row is bound, so the handler acts on that row's
        // data.
        viewHolder.convertView.onClick {
            val pid = msgListBean.pid
            if (pid == null || pid.isEmpty()) {
                msgList.removeAt(position)
                Toast.makeText(activity, R.string.error_msg, Toast.LENGTH_SHORT).show()
                // Refreshing makes getCount and the visible rows follow the shortened list.
                this@CommentsTalentAdapter.notifyDataSetChanged()
            } else {
                val intent = Intent(activity, DynamicDetailActivity::class.java)
                intent.putExtra("id", pid)
                // A negative request code means no result is delivered back, so this behaves like
                // a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityForResult(intent, -1, null)
                } else {
                    activity.startActivityForResult(intent, -1)
                }
            }

        }
        Glide.with(activity).load(msgListBean.member_avatar).transform(GlideCircleTransform(activity)).into(viewHolder.getImageView(R.id.commmets_talent_avatar))
        val goodView = viewHolder.getView(R.id.commmets_love)

        //type 为 1 是点赞：显示点赞图标并清空内容
        if (1 == msgListBean.type) {
            goodView.visibility = View.VISIBLE
            viewHolder.getTextView(R.id.commmets_talent_content).text = ""
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
            // for both types.
            goodView.visibility = View.INVISIBLE
            // Comment content is stored URL-encoded and is decoded only for display.
            viewHolder.getTextView(R.id.commmets_talent_content).text = EncodeUtils.urlDecode(msgListBean.content)
        }
        viewHolder.getTextView(R.id.commmets_talent_name).text = msgListBean.member_name
        viewHolder.getTextView(R.id.commmets_talent_time).text = msgListBean.addtime

        Glide.with(activity).load(msgListBean.img).centerCrop().into(viewHolder.getImageView(R.id.commmets_talent_iv))

        return viewHolder.convertView
    }

    /**
     * Rows are not looked up by item, so this is null for every position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * The count follows the list's current size, so a removed entry drops out on the next refresh.
     */
    override fun getCount(): Int {
        return msgList.size
    }
}
