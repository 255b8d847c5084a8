/*
 * Shows the talent's income list. initData sets the toolbar title, starts the income request, and
 * attaches an InComeAdapter that begins with an empty list. A successful reply replaces the
 * adapter's data through refresh, and any other result toasts the server message. A failed request
 * logs the error and shows a network-error toast.
 */
package com.bravenia.xiaobai.activity

import android.util.Log
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.InComeAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.IncomeData
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_intcome.*

import org.jetbrains.anko.toast

class IncomeActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_intcome
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.icome)
        HttpMethods.get().getTalentIncome(object : Observer<HttpResult<IncomeData>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                Log.i("getTalentIncome", e.toString())
                Toast.makeText(this@IncomeActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: HttpResult<IncomeData>) {
                // The safe call skips refresh if a reply is handled before inComeAdapter is
                // assigned below, and the !! calls throw when datas or incomeList is null.
                if (t.result == BaseActivity.SUCCESS)
                    inComeAdapter?.refresh(t.datas!!.incomeList!!)
                else
                    toast(t.msg)
            }

        })
        inComeAdapter = InComeAdapter(this, ArrayList())
        in_come_lv.setAdapter(inComeAdapter)
    }

    var inComeAdapter: InComeAdapter? = null
}
