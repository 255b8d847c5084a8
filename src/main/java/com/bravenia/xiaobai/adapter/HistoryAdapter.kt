/*
 * Lists search-history titles in a RecyclerView; tapping a row copies its title into the
 * search_destination view supplied by the caller. A separate getView builds the same row
 * ListView-style, and clear empties the list in place.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.example.commonlibrary.utils.ViewHolderUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

class HistoryAdapter(var activity: Activity,var resId: Int, var titles: List<String>, var search_destination : TextView) : RecyclerView.Adapter<HistoryAdapter.MyViewHolder>(){

    override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {
        // A null holder skips binding; the click lambda keeps this bind's position to read the
        // title.
        holder?.history_city_item_text?.run{
            text = titles[position]
            onClick { search_destination.text = titles[position] }
        }
    }

    override fun getItemCount(): Int {
        return titles.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
        var itemView = View.inflate(activity,resId,null)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(var mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        var history_city_item_text : TextView = mItemView.findViewById<View>(R.id.history_city_item_text) as TextView
    }

    /**
     * RecyclerView never calls this; it runs only when called directly, and it uses
     * layout_history_city_item rather than resId.
     */
    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.layout_history_city_item)
        val title = titles[position]
        holder.getTextView(R.id.history_city_item_text).text = title
        holder.convertView.onClick { search_destination.text = title }
        return holder.convertView
    }

    fun clear(){
        (titles as ArrayList<String>).clear()
        notifyDataSetChanged()
    }
}
