/*
 * A suspending click action that sends an unattention request for activity.talentId and then
 * dismisses the dialog without waiting for the reply. If the reply's result is not
 * BaseActivity.SUCCESS, or the request errors, attentionBox is set back to checked. A failed
 * result also shows the server's message in a toast.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.widget.MyAlertDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope

class UnattentionRequest : suspend CoroutineScope.(View?) -> Unit {
    private val attentionBox: CompoundButton
    private val activity: MyHomepagActivity
    private val dialog: MyAlertDialog

    constructor(attentionBox: CompoundButton, activity: MyHomepagActivity, dialog: MyAlertDialog) {
        this.attentionBox = attentionBox
        this.activity = activity
        this.dialog = dialog
    }

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        HttpMethods.get().unattention(object : Observer<HttpResult<Any>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: HttpResult<Any>) {
                if (t.result != BaseActivity.SUCCESS) {
                    attentionBox.isChecked = true
                    Toast.makeText(activity, t.msg, Toast.LENGTH_SHORT).show()
                }
            }

            // On error the box is restored without showing any toast.
            override fun onError(e: Throwable) {
                attentionBox.isChecked = true
            }

            override fun onComplete() {

            }
        }, activity.talentId)
        dialog.dismiss()
    }
}
