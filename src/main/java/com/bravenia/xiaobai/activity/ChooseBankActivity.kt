/*
 * Fetches a bank list from the server and returns the user's pick to the caller. A bank passed in
 * under "result" is moved to the top when the list arrives. Confirm sends the adapter's selection
 * back under "result" with RESULT_OK. With no selection, it only shows an error toast.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.BankAdapter
import com.bravenia.xiaobai.data.BankData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class ChooseBankActivity : BaseActivity() {

    var bankAdapter: BankAdapter? = null
    var bank: BankData? = null
    override fun getlayoutRes() = R.layout.activity_choosebank

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.outcashway)
        findViewById<TextView>(R.id.tool_right).setText(R.string.confirm)
        findViewById<TextView>(R.id.tool_right).onClick {
            val selected: BankData? = bankAdapter?.getBank()
            if (selected != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("result", selected))
                finish()
            }else{
                toast(R.string.error_pdc_bank_name)
            }
        }
        // Starts empty; toGetBank fills it through refresh.
        bankAdapter = BankAdapter(this, arrayListOf())
        findViewById<ListView>(R.id.outcashway_lv).setAdapter(bankAdapter)
        // Read before toGetBank, whose reply uses it to reorder the list.
        bank = intent.getParcelableExtra<BankData>("result")
        toGetBank()
    }

    fun toGetBank() {
        HttpMethods.get().getBankList(object : Observer<HttpResult<ArrayList<BankData>>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@ChooseBankActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(result: HttpResult<ArrayList<BankData>>) {
                if (result.result == SUCCESS) {
                    val datas = result.datas
                    // 把传入的已选银行排在首位
                    if (bank != null) {
                        // Matches by bank_id, so [A, B, C] with a match on C becomes [passed bank,
                        // A, B]. With no match, the passed bank is not added.
                        val indexOfFirst = datas.indexOfFirst { it.bank_id == bank!!.bank_id }
                        if (indexOfFirst >= 0) {
                            datas.removeAt(indexOfFirst)
                            datas.add(0, bank!!)
                        }
                    }
                    bankAdapter?.refresh(datas)
                } else {
                    // On a failed result, the list keeps its previous contents.
                    toast(result.msg)
                }

            }

            override fun onComplete() {
            }

        })
    }
}
