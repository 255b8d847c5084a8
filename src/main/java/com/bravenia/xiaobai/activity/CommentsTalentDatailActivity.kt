/*
 * Fetches the new-message list once while the screen is set up and shows it in a ListView through
 * CommentsTalentAdapter. The request goes through HttpMethods with an RxJava Observer. Only onNext
 * touches the view.
 */
package com.bravenia.xiaobai.activity

import android.widget.ListView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.CommentsTalentAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CommentsTalentDatailActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_commentstalentdatail
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.newmsg)

        HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>> {
            override fun onNext(t: HttpResult<NewMsgData>) {
                // When msgList is null, no adapter is set and the list stays empty.
                t.datas.msgList?.let {
                    findViewById<ListView>(R.id.commentstalentdatail_lv).adapter =
                            CommentsTalentAdapter(this@CommentsTalentDatailActivity, it)
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

        }, "1")
    }
}
