/*
 * Lists the area names in citysData and reports a tapped name to the CitysActivity passed in. That
 * activity serves as the OnAreasSelectListener, so it must implement the interface for the
 * constructor assignment to compile.
 */
package com.bravenia.xiaobai.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CitysActivity
import com.example.commonlibrary.utils.ViewHolderUtil

import org.jetbrains.anko.sdk25.coroutines.onClick

class AreasAdapter(activity: CitysActivity, var citysData: List<String>) : BaseAdapter() {
    var onAreasSelectListener: OnAreasSelectListener

    init {
        this.onAreasSelectListener = activity
    }

    override fun getCount(): Int {
        return citysData.size
    }

    /**
     * Rows are read only through citysData, so these return fixed values.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolderUtil = ViewHolderUtil.create(convertView, parent, R.layout.layout_citys_item)
        val areas_name = citysData[position]
        viewHolderUtil.getTextView(R.id.citys_item).setText(areas_name)

        // A new handler is set on every bind, so a recycled row reports the name of the position
        // it was last bound to.
        viewHolderUtil.convertView.onClick {
            onAreasSelectListener.onAreasSelect(areas_name)
        }

        return viewHolderUtil.convertView
    }

    interface OnAreasSelectListener {
        fun onAreasSelect(name: String)
    }
}
