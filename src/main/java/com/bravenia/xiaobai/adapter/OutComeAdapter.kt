/*
 * Binds OutComeData.Expend records to list rows showing user name, formatted time, negated amount
 * and a colored status label. Tapping a row opens OutcomeDetailActivity with that record's pdc_id
 * under the "outcomeId" extra. The list is held by reference and swapped through refresh, which
 * triggers a redraw.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.OutcomeDetailActivity
import com.bravenia.xiaobai.data.OutComeData
import com.example.commonlibrary.utils.Utils
import com.example.commonlibrary.utils.ViewHolderUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

class OutComeAdapter : BaseAdapter {
    public var incomeDataList : List<OutComeData.Expend>
    var activity : Activity

    constructor(activity: Activity, incomeDataList: List<OutComeData.Expend>){
        this.activity = activity
        this.incomeDataList = incomeDataList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolderUtil = ViewHolderUtil.create(convertView,parent,R.layout.layout_outcome_item)
        val rootView = holder.convertView
        val outcome : OutComeData.Expend = incomeDataList.get(position)
        // The click handler captures this row's record when the row is bound, so each getView call
        // installs a new handler for whichever record the view now shows.
        rootView.onClick {
            val intent : Intent = Intent(this@OutComeAdapter.activity, OutcomeDetailActivity::class.java)
            intent.putExtra("outcomeId",outcome.pdc_id)
            // A negative request code (-1) means no result is delivered back to the activity; the
            // overload taking a Bundle exists only from Jelly Bean, hence the version split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this@OutComeAdapter.activity.startActivityForResult(intent, -1, null)
            } else {
                this@OutComeAdapter.activity.startActivityForResult(intent, -1)
            }
        }
        holder.getTextView(R.id.out_order_name).setText(outcome.pdc_user_name)
        // pdc_add_time is treated as seconds and scaled to milliseconds for DateFormat, e.g.
        // 1500000000 becomes 1500000000000 ms.
        holder.getTextView(R.id.out_order_time).setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", outcome.pdc_add_time.toLong() *1000).toString())
        holder.getTextView(R.id.out_order_money).setText("-" + outcome.pdc_amount)
        //0提交1提现完成2提现拒绝
        when(outcome.pdc_payment_state){
            // Only states 0, 1 and 2 set the status label; any other value leaves its text and
            // color as they were.
            0 -> {
                val outcash_ing = holder.getTextView(R.id.out_order_type)
                outcash_ing.setText(R.string.outcash_ing);
                outcash_ing.setTextColor(Utils.getColor(activity, R.color.color_B2B2B2));
            }
            1 -> {
                val outcash_finish = holder.getTextView(R.id.out_order_type)
                outcash_finish.setText(R.string.outcash_finish);
                outcash_finish.setTextColor(Utils.getColor(activity, R.color.color_FF8F31));
            }
            2 -> {
                val outcash_refuse = holder.getTextView(R.id.out_order_type)
                outcash_refuse.setText(R.string.outcash_refuse);
                outcash_refuse.setTextColor(Utils.getColor(activity, android.R.color.holo_red_light));
            }
        }
        return rootView
    }

    /**
     * Returns null and id 0 for every position, so callers cannot fetch row objects or stable ids
     * through the adapter.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return incomeDataList.size
    }

    /**
     * Assigns the given list, then notifies observers so the list view calls getCount and getView
     * again.
     */
    fun refresh(incomeList : List<OutComeData.Expend>){
        this.incomeDataList = incomeList
        notifyDataSetChanged()
    }

}
