/*
 * Lists cities by name and reports a tapped city's name and areas to the owning activity. The
 * activity is stored as the listener, so CitysActivity must implement OnCitysSelectListener. Each
 * row comes from ViewHolderUtil using layout_citys_item.
 */
package com.bravenia.xiaobai.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CitysActivity
import com.bravenia.xiaobai.data.CitysInfoData
import com.example.commonlibrary.utils.ViewHolderUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

class CitysAdapter(activity: CitysActivity,citysData: List<CitysInfoData.Provinces.City>): BaseAdapter(){

    var onSelectListener: OnCitysSelectListener
    var citysData: List<CitysInfoData.Provinces.City>
    init {
        this.citysData = citysData
        this.onSelectListener = activity
    }

    interface OnCitysSelectListener {
        fun onCitysSelect(name: String,areas: List<String>)
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.layout_citys_item);
        val name = citysData[position].name
        holder.getTextView(R.id.citys_item).text = name

        // The !! operators throw if the tapped city has a null name or a null area list.
        holder.convertView.onClick {
            onSelectListener.onCitysSelect(name!!,citysData[position].area!!)
        }

        return holder.convertView
    }

    /**
     * Neither method looks at the data: every position gives null and 0.
     */
    override fun getItem(position: Int): Any? { return null }

    override fun getItemId(position: Int): Long { return 0 }

    override fun getCount(): Int { return citysData.size }
}
