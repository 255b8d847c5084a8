/*
 * Lists province names from CitysInfoData and reports a tapped province's name and its city list
 * to the hosting CitysActivity through OnProvincesSelectListener.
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

public class ProvincesAdapter : BaseAdapter{
    public var citysData : CitysInfoData
    var onSelectListener : OnProvincesSelectListener

    interface OnProvincesSelectListener{
        fun onProvincesSelect(name: String, citys : List<CitysInfoData.Provinces.City>)
    }

    /**
     * The activity is stored as the listener, so CitysActivity must implement
     * OnProvincesSelectListener for this assignment to compile.
     */
    public constructor(activity: CitysActivity, citysData: CitysInfoData){
        this.citysData  = citysData
        onSelectListener = activity

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolderUtil = ViewHolderUtil.create(convertView,parent,R.layout.layout_citys_item)

        val provinceName : String = citysData.provinces.get(position).name
        holder.getTextView(R.id.citys_item).setText(provinceName)
        // The name is read at bind time, but the city list is read from citysData at click time,
        // so reassigning citysData in between changes which cities are reported.
        holder.convertView.onClick {
            onSelectListener.onProvincesSelect(provinceName,citysData.provinces.get(position).city)
        }
        return holder.convertView
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return citysData.provinces.size
    }

}
