// Stand-in for com.aspsine.irecyclerview.universaladapter.ViewHolderHelper: the row holder that CommonRecycleViewAdapter hands to convert.
package com.aspsine.irecyclerview.universaladapter

import android.support.v7.widget.RecyclerView
import android.view.View

class ViewHolderHelper(val convertView: View) : RecyclerView.ViewHolder(convertView) {
    fun <T : View> getView(viewId: Int): T = convertView.findViewById(viewId)
}
