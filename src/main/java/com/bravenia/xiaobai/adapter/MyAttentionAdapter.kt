/*
 * Shows the talents the user follows. getView binds the MyAttentionResult.AttList at each position
 * to a row: Glide loads the avatar as a circle into userIcon, with user_head shown if loading
 * fails, and the name and occupation are filled in. Tapping the row's backLayout opens
 * MyHomepagActivity with that talent's id. There is no refresh method, so a new list means
 * assigning att_list and calling notifyDataSetChanged.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.data.MyAttentionResult
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.ViewHolderUtil

import org.jetbrains.anko.sdk25.coroutines.onClick

class MyAttentionAdapter(var activity: Activity,
                         var att_list: List<MyAttentionResult.AttList>) : BaseAdapter() {
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = att_list.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.layout_my_attention_item)
        val item = att_list.get(position)
        // Glide.with(activity) ties the load to the activity's lifecycle, so pending requests stop
        // when it is destroyed.
        Glide.with(activity)
                .load(item.talent_avatar)
                .error(R.drawable.user_head)
                .transform(GlideCircleTransform(activity))
                .into(holder.getImageView(R.id.userIcon))
        holder.getTextView(R.id.userName).text = item.talent_name
        holder.getTextView(R.id.userDuty).text = item.talent_occupation
        // Only backLayout is clickable, not the whole row. The listener is replaced on each bind,
        // so a recycled view opens the talent it currently shows.
        holder.getView(R.id.backLayout).onClick {
            val intent = Intent(activity, MyHomepagActivity::class.java)
            intent.putExtra("talentId", item.talent_id)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Request code -1 is negative, so no result comes back; the options overload needs
                // Jelly Bean or later.
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
        }
        return holder.convertView
    }
}
