/*
 * Shows one income record identified by the incomeId intent extra. onCreate reads the id and
 * closes the screen when it is empty. initData then sets the title and requests the detail for the
 * id held at that moment. A successful reply fills the views from incomeInfo through inintViews,
 * and any other result toasts the server message.
 */
package com.bravenia.xiaobai.activity

import android.os.Bundle

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.IncomeDetailData
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_incomedetail.*

import org.jetbrains.anko.toast

class IncomeDetailActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_incomedetail
    }

    var incomeId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        incomeId = intent.getStringExtra("incomeId")
        if (incomeId!!.isEmpty())
            // finish() only schedules the close; the rest of onCreate still runs after it returns.
            finish()
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.incomedetail)
        HttpMethods.get().getTalentIncomeDetail(object : Observer<HttpResult<IncomeDetailData>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(t: HttpResult<IncomeDetailData>) {
                if (t.result == BaseActivity.SUCCESS)
                    inintViews(t.datas!!)
                else
                    toast(t.msg)
            }

        }, incomeId)
    }

    /**
     * The amount gets a leading plus sign, so an order_amount of "25.00" shows as "+25.00"; a null
     * incomeInfo throws at the !!.
     */
    private fun inintViews(data: IncomeDetailData) {
        var incomeinfo = data.incomeInfo
        order_amount.text = "+" + incomeinfo!!.order_amount
        buyer_name.text = incomeinfo.buyer_name
        payment_code.text = incomeinfo.payment_code
        pay_sn.text = incomeinfo.pay_sn
        order_sn.text = incomeinfo.order_sn
    }
}
