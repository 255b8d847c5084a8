/*
 * Shows the details of one outcome record whose id arrives as the "outcomeId" intent extra.
 * onCreate stores that id and closes the screen when it is empty. initData asks HttpMethods for
 * the record with that id. On a SUCCESS result, inintViews fills the amount, payment state,
 * serial, bank fields and creation time; any other result shows the server's message as a toast.
 */
package com.bravenia.xiaobai.activity

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OutcomeDetailData
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.toast

class OutcomeDetailActivity : BaseActivity() {
    /**
     * Kept as a field so that initData can send it with the detail request.
     */
    var outcomeId = ""
    override fun getlayoutRes(): Int = R.layout.activity_outcomedetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        outcomeId = intent.getStringExtra("outcomeId")

        // An empty id means there is no record to ask for, so the screen closes.
        if (outcomeId.isEmpty()) {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.outcomedetail)
        HttpMethods.get()
                .getTalentExpendDetail(object : Observer<HttpResult<OutcomeDetailData>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(result: HttpResult<OutcomeDetailData>) {
                        // Only a SUCCESS result fills the views; for any other result, the message
                        // from the server is shown instead.
                        if (result.result == BaseActivity.SUCCESS) {
                            inintViews(result.datas)
                        } else {
                            toast(result.msg)
                        }
                    }

                    // Network errors are ignored here, so the views keep their layout defaults.
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                }, outcomeId)
    }

    private fun inintViews(datas: OutcomeDetailData) {
        val outcomeInfo = datas.expendInfo
        val pdcAmount = findViewById<TextView>(R.id.pdc_amount)
        // The minus sign marks money going out: an amount of "100" shows as "-100".
        pdcAmount.text = "-" + outcomeInfo.pdc_amount
        // Payment state: 0 = in progress, 1 = finished, 2 = refused
        when (outcomeInfo.pdc_payment_state) {
            // A state other than 0, 1 or 2 leaves the state view as the layout set it.
            0 -> {
                val pdcPaymentState = findViewById<TextView>(R.id.pdc_payment_state)
                pdcPaymentState.setText(R.string.outcash_ing)
                pdcPaymentState.setTextColor(Utils.getColor(this@OutcomeDetailActivity, R.color.color_B2B2B2))
            }
            1 -> {
                val pdcPaymentState = findViewById<TextView>(R.id.pdc_payment_state)
                pdcPaymentState.setText(R.string.outcash_finish)
                pdcPaymentState.setTextColor(Utils.getColor(this@OutcomeDetailActivity, R.color.color_FF8F31))
            }
            2 -> {
                val pdcPaymentState = findViewById<TextView>(R.id.pdc_payment_state)
                pdcPaymentState.setText(R.string.outcash_refuse)
                pdcPaymentState.setTextColor(Utils.getColor(this@OutcomeDetailActivity, android.R.color.holo_red_light))
            }
        }
        val pdcSn = findViewById<TextView>(R.id.pdc_sn)
        pdcSn.text = outcomeInfo.pdc_sn
        val pdcBankName = findViewById<TextView>(R.id.pdc_bank_name)
        pdcBankName.text = outcomeInfo.pdc_bank_name
        val pdcBankNo = findViewById<TextView>(R.id.pdc_bank_no)
        pdcBankNo.text = outcomeInfo.pdc_bank_no
        // The time is formatted in the device's time zone, with a colon between the date and the
        // hour.
        val pdcAddTime = findViewById<TextView>(R.id.pdc_add_time)
        // The add time is given in seconds
        pdcAddTime.text = DateFormat.format("yyyy-MM-dd:HH:mm:ss", outcomeInfo.pdc_add_time * 1000L)
                .toString()
    }
}
