/*
 * Shows a fixed 30 rows, each the same static FAQ item layout recycled through ViewHolderUtil; no
 * data is bound, so getItem returns null and every id is 0.
 */
package com.bravenia.xiaobai.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravenia.xiaobai.R
import com.example.commonlibrary.utils.ViewHolderUtil

class FAQAdapter() : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return ViewHolderUtil.create(convertView, parent, R.layout.layout_faq_item).convertView
    }

    override fun getItem(position: Int): Any? {
        return null;
    }

    override fun getItemId(position: Int): Long {
        return 0;
    }

    override fun getCount(): Int {
        return 30
    }
}
