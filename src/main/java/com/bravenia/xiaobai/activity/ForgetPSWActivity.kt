/*
 * Drives a password-reset screen where the user enters a mobile number, requests an SMS
 * verification code, then submits the code with a new password. The code button starts a 60-second
 * Rx countdown. It disables the button, sends the code once on subscribe, shows the remaining
 * seconds and re-enables the button on completion. Submission checks the fields in a fixed order
 * before calling the reset request, and a successful reply stores the returned key in preferences
 * and closes the screen. The countdown's Disposable is kept in a field so onDestroy can stop it.
 */
package com.bravenia.xiaobai.activity

import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.FindbackPasswordResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.SendCodeResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.NetUtils
import com.example.commonlibrary.utils.RegexUtils
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.Utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forgetpsw.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class ForgetPSWActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_forgetpsw
    }

    override fun initData() {
        // When a number is saved under member_mobile it is filled in and the field is locked, so a
        // reset can only target that number; an empty value leaves the field editable.
        var phoneNum = SPUtil.getString(this, "member_mobile")
        if (phoneNum!!.length != 0) {
            user_mobile.setText(phoneNum)
            user_mobile.isEnabled = false
        }
        get_code.onClick {
            // Without a connection no countdown starts, so the button stays enabled and no code is
            // sent.
            if (NetUtils.isNetworkConnected(this@ForgetPSWActivity)) {
                countDown()
            } else
                toast(R.string.error_net)
        }
        confirm_bt.onClick {
            confirm_button()
        }
    }

    fun confirm_button() {
        var username = user_mobile.text.toString().trim()
        var userpsw = user_psw.text.toString()
        var code = user_verify.text.toString()
        // Only the first failing check sets an error: a valid number with an empty code marks just
        // user_verify, even if the password is also empty.
        if (!Utils.isMobile(username))
            user_mobile.error = getString(R.string.error_phone)
        else if (code.length == 0)
            user_verify.error = getString(R.string.error_code)
        else if (userpsw.length == 0)
            user_psw.error = getString(R.string.error_psw)
        else if (!RegexUtils.isPassword(userpsw))
            user_psw.error = getString(R.string.error_psw_tip)
        else
            HttpMethods.get().findbackPassword(object : Observer<HttpResult<FindbackPasswordResult>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: HttpResult<FindbackPasswordResult>) {
                    // On success the returned key, null when datas is null, is saved under "key"
                    // before finish; the server message is toasted whether or not the result
                    // matched SUCCESS.
                    if (t.result == BaseActivity.SUCCESS) {
                        var key = t.datas?.key
                        SPUtil.put(this@ForgetPSWActivity, "key", key)
                        finish()
                    }
                    toast(t.msg)
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(this@ForgetPSWActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }

            }, username, code, userpsw)
    }

    /**
     * Only the server message or a network-error toast reaches the user; the button state is
     * handled entirely by countDown.
     */
    fun sendCode(mobile: String) {
        HttpMethods.get().sendCode(object : Observer<HttpResult<SendCodeResult>> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: HttpResult<SendCodeResult>) {
                toast(t.msg)
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@ForgetPSWActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }
        }, mobile)
    }

    var interval: Observable<Long>? = null
    /**
     * Set in onSubscribe and disposed in onDestroy, so ticks stop updating views after the screen
     * is destroyed.
     */
    var countDownDisposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on the app-wide handler, not
        // only ones this screen posted.
        App.instance.handler.removeCallbacksAndMessages(null)
        countDownDisposable?.dispose()
    }

    private fun countDown() {
        var mobile = user_mobile.text.toString().trim()
        if (Utils.isMobile(mobile)) {
            val curCount = 60L
            interval = Observable.interval(1, TimeUnit.SECONDS)
            // take(60) with map(curCount - tick) turns ticks 0..59 into 60..1, so the label runs
            // from "60 S" down to "1 S" and onComplete follows the sixtieth tick.
            interval!!.take(curCount).map { tick -> curCount - tick }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                        // Called once per subscription, before the first tick, so each countdown
                        // requests exactly one code and the button is disabled for its whole run.
                        override fun onSubscribe(d: Disposable) {
                            countDownDisposable = d
                            get_code.isEnabled = false
                            sendCode(mobile)
                        }

                        override fun onNext(secondsLeft: Long) {
                            get_code.text = secondsLeft.toString() + " S"
                        }

                        override fun onError(e: Throwable) {
                        }

                        // Restores the button and its label so another code can be requested.
                        override fun onComplete() {
                            get_code.isEnabled = true
                            get_code.text = "获取验证码"
                        }
                    })

        } else {
            user_mobile.error = getString(R.string.error_phone)
        }

    }

}
