/*
 * Shows income orders in a list-style BaseAdapter. getView fills each row from the Income at its
 * position (buyer name, time and amount) and makes the whole row open IncomeDetailActivity with
 * that order's id. refresh swaps in a new list and notifies the adapter so rows are rebuilt from
 * it.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.IncomeDetailActivity
import com.bravenia.xiaobai.data.Income
import com.example.commonlibrary.utils.ViewHolderUtil

import org.jetbrains.anko.sdk25.coroutines.onClick

class InComeAdapter(var activity: Activity,
                    var incomeDataList: List<Income>) : BaseAdapter() {

    /**
     * getItem and getItemId return a fixed null and 0, so item data is reached only through
     * incomeDataList.
     */
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = incomeDataList.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.layout_income_item)
        holder.convertView.apply {
            val item = incomeDataList[position]
            // The listener is set on every bind, so a reused row view always opens the order it
            // currently shows.
            this.onClick {
                val intent = Intent(activity, IncomeDetailActivity::class.java)
                intent.putExtra("incomeId", item.order_id)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A negative request code such as -1 means no result is delivered back, so
                    // this behaves like a plain start; the Bundle overload only exists from Jelly
                    // Bean, hence the version check.
                    activity.startActivityForResult(intent, -1, null)
                } else {
                    activity.startActivityForResult(intent, -1)
                }
            }
            holder.getTextView(R.id.in_order_name).text = item.buyer_name
            holder.getTextView(R.id.in_order_time).text = item.order_time
            // An order_amount of 30 is shown as +30.
            holder.getTextView(R.id.in_order_money).text = "+" + item.order_amount
        }
        return holder.convertView
    }

    fun refresh(incomeList: List<Income>) {
        incomeDataList = incomeList
        notifyDataSetChanged()
    }
}
