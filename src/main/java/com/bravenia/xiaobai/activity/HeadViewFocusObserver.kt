/*
 * Handles the reply to a follow request. The checkbox is already checked when the request goes
 * out, so any refusal or error unchecks it again. A LOGIN_AGAIN result also opens the login
 * screen, while other refusals show the server's message.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.bravenia.xiaobai.data.HttpResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HeadViewFocusObserver(private val listener: HeadViewFocusListener) : Observer<HttpResult<Any>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(result: HttpResult<Any>) {
        if (result.result != BaseActivity.SUCCESS) {
            if (result.result == BaseActivity.LOGIN_AGAIN) {
                val intent = Intent(listener.activity, LoginByCodeActivity::class.java)
                // request code -1: the login screen is started without waiting for a result
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listener.activity.startActivityForResult(intent, -1, null)
                } else {
                    listener.activity.startActivityForResult(intent, -1)
                }
            } else {
                Toast.makeText(listener.activity, result.msg, Toast.LENGTH_SHORT).show()
            }
            // Runs after both refusal branches. The listener's pressed check stops this reset from
            // sending another request.
            listener.isAttention.isChecked = false
        }
    }

    override fun onError(e: Throwable) {
        listener.isAttention.isChecked = false
    }

    override fun onComplete() {

    }

}
