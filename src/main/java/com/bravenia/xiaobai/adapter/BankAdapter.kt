/*
 * Shows a single-choice list of banks, and a row shows a check drawable when its bank_check is
 * set. Tapping a row clears bank_check on every item, sets it on the tapped one and redraws, so
 * one item stays checked after a tap. getBank returns the first checked item, or null if none is
 * checked.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.BankData
import com.example.commonlibrary.utils.Utils
import com.example.commonlibrary.utils.ViewHolderUtil

import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick

class BankAdapter(activity: Activity, var bankDataList: ArrayList<BankData>) : BaseAdapter() {

    var activity: Activity

    init {
        this.activity = activity
    }

    override fun getCount(): Int {
        return bankDataList.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolderUtil = ViewHolderUtil.create(convertView, parent, R.layout.bank_head)

        val bankData = bankDataList[position]

        val text = viewHolderUtil.getTextView(R.id.bank_item)

        // Both branches set the drawables because a recycled row may still carry the check image
        // from another position.
        if (!bankData.bank_check) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(activity, R.drawable.img_select_true), null)
        }

        text.onClick {
            for (bankData1 in bankDataList) {
                bankData1.bank_check = false
            }

            bankData.bank_check = true
            bankDataList[position] = bankData
            notifyDataSetChanged()
        }

        text.text = bankData.bank_name

        // Only position 0 shows line1 and line2, and rows 1 and later have them GONE.
        if (position == 0) {
            viewHolderUtil.getView(R.id.line1).visibility = View.VISIBLE
            viewHolderUtil.getView(R.id.line2).visibility = View.VISIBLE
        } else {
            viewHolderUtil.getView(R.id.line1).visibility = View.GONE
            viewHolderUtil.getView(R.id.line2).visibility = View.GONE
        }
        return viewHolderUtil.convertView
    }

    fun refresh(datas: ArrayList<BankData>) {
        // The adapter keeps this list itself, so tap handlers change bank_check on these same
        // BankData objects.
        bankDataList = datas
        notifyDataSetChanged()
    }

    fun getBank(): BankData? {
        var data: BankData? = null
        for (bankData in bankDataList) {
            if (bankData.bank_check) {
                data = bankData
                break
            }
        }
        return data
    }
}
