/*
 * Fetches the talent expenditure list once at startup and shows it in out_come_lv through
 * OutComeAdapter. The request is issued before the adapter is created, and onNext reaches the
 * adapter through ?.
 */
package com.bravenia.xiaobai.activity

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.OutComeAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OutComeData
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_outcome.*
import org.jetbrains.anko.toast

class OutcomeActivity : BaseActivity() {

    var outComeAdapter: OutComeAdapter? = null

    override fun getlayoutRes(): Int {
        return R.layout.activity_outcome
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.outcome)
        HttpMethods.get().getTalentExpend(object : Observer<HttpResult<OutComeData>> {
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(result: HttpResult<OutComeData>) {
                // A result equal to SUCCESS replaces the rows with expendList. Any other result
                // shows msg as a toast.
                if (result.result == SUCCESS) {
                    outComeAdapter?.refresh(result.datas.expendList)
                } else {
                    toast(result.msg)
                }
            }

            override fun onSubscribe(d: Disposable) {

            }
        })
        // Starts with an empty list until the response fills it.
        outComeAdapter = OutComeAdapter(this, arrayListOf())
        out_come_lv.adapter = outComeAdapter
    }
}
