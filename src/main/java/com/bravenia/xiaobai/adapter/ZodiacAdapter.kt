/*
 * Shows each string of an array as one row, with the xz_label header visible only on the first
 * row.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravenia.xiaobai.R
import com.example.commonlibrary.utils.ViewHolderUtil

class ZodiacAdapter : BaseAdapter{
    public var arrays : Array<String>
    var activity : Activity

    constructor(activity: Activity, arrays: Array<String>){
        this.activity = activity
        this.arrays = arrays
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder:ViewHolderUtil = ViewHolderUtil.create(convertView,parent,R.layout.layout_xingzuo_item)
        // The label is hidden explicitly on other rows because a recycled view first bound at
        // position 0 would otherwise keep it visible.
        if(position == 0){
            holder.getView(R.id.xz_label).visibility = View.VISIBLE
        } else{
            holder.getView(R.id.xz_label).visibility = View.GONE
        }
        holder.getTextView(R.id.xz_item).setText(arrays.get(position))
        return holder.convertView
    }

    /**
     * Every position yields a null item and id 0.
     */
    override fun getItem(position: Int): Any? {
       return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return arrays.size
    }

}
