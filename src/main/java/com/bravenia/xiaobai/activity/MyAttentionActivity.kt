/*
 * Fetches the attention list through HttpMethods.getMyAttention and shows it in
 * myAttentionListView. initData sets the toolbar title and calls initInfo. The Observer there
 * shows a dialog on subscribe, dismisses it on completion or error, and hands a non-null list to
 * initListView.
 */
package com.bravenia.xiaobai.activity

import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.MyAttentionAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.MyAttentionResult
import com.bravenia.xiaobai.http.HttpMethods

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_my_attention.*

import org.jetbrains.anko.toast

class MyAttentionActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_my_attention
    }

    override fun initData() {
        super.initData()
        setToolbarTitle(getString(R.string.myfocus))
        initInfo()
    }

    private fun initInfo() {
        HttpMethods.get().getMyAttention(object : Observer<HttpResult<MyAttentionResult>> {
            override fun onNext(myAttentionResult: HttpResult<MyAttentionResult>) {
                // A SUCCESS reply with a non-null att_list fills the list, and a SUCCESS reply
                // with a null att_list shows the server message. Any other result shows nothing
                // beyond the dialog closing.
                if (myAttentionResult.result == SUCCESS) {
                    var att_list = myAttentionResult.datas.att_list
                    if (att_list != null) {
                        initListView(att_list)
                    } else {
                        toast(myAttentionResult.msg!!)
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onError(e: Throwable) {
                dismissDialog()
                Toast.makeText(this@MyAttentionActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {
                dismissDialog()
            }

        })
    }

    private fun initListView(att_list: List<MyAttentionResult.AttList>) {
        // A new adapter is built from the given list on each call, and a null divider removes the
        // separator lines between rows.
        myAttentionListView.adapter = MyAttentionAdapter(this, att_list)
        myAttentionListView.divider = null
    }

}
