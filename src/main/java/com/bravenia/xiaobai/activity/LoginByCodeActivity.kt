/*
 * Runs a sign-in screen that uses a phone number and an SMS code. Tapping the code button starts a
 * 60-second countdown, and subscribing to that countdown sends the code request. Tapping the login
 * button checks the inputs and then calls the mobile login endpoint. After a successful login, the
 * account fields are saved through SPUtil, a push alias is registered, RongCloud is initialised
 * and a UserInfoUpdateEvent is posted before the screen closes. A FAIL_DATA result instead saves
 * partial data and opens the profile-completion screen. Child screens start with request code
 * ONLYFINSH, and an OK result from any of them also closes this screen.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.constant.ONLYFINSH
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.LoginResult
import com.bravenia.xiaobai.data.SendCodeResult
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.RongCloudUtils
import com.bravenia.xiaobai.utils.addAlisa
import com.example.commonlibrary.utils.NetUtils
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.Utils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_by_code.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class LoginByCodeActivity : BaseActivity() {

    var interval: Observable<Long>? = null
    /**
     * Set in the countdown's onSubscribe and disposed in onDestroy, so the timer stops updating
     * get_code once the screen is destroyed.
     */
    var countDownDisposable: Disposable? = null
    override fun getlayoutRes(): Int {
        return R.layout.activity_login_by_code
    }

    /**
     * Read from the launching intent and forwarded to every child screen; when true, a successful
     * login just closes this screen instead of opening MainActivity.
     */
    var onlyFinsh = false

    override fun initData() {
        onlyFinsh = intent.getBooleanExtra("onlyfinsh", false)

        login_psw_tv.onClick {
            val intent = Intent(this@LoginByCodeActivity, LoginByPasswordActivity::class.java)
            intent.putExtra("onlyfinsh", onlyFinsh)
            // Started for a result so that onActivityResult can close this screen too when the
            // password screen finishes with RESULT_OK.
            startActivityForResult(intent, ONLYFINSH)
        }
        login_bt.onClick {
            val mobile = user_mobile.text.toString()
            val user_code = user_verify.text.toString()
            // The phone number is checked first, so if both fields are bad only the phone error
            // shows. The code is only checked for being non-empty.
            if ( !Utils.isMobile(mobile)) {
                user_mobile.error = getString(R.string.error_phone)
                return@onClick
            } else if (user_code.isEmpty()) {
                user_verify.error = getString(R.string.error_code)
                return@onClick
            }
            tryLogin(mobile, user_code)
        }
        get_code.onClick {
            // Without a connection, neither the countdown nor the code request starts.
            if (NetUtils.isNetworkConnected(this@LoginByCodeActivity)) {
                countDown()
            } else {
                toast(R.string.error_net)
            }
        }

    }

    /**
     * The progress dialog opens on subscribe and closes in either onError or onComplete.
     */
    private fun tryLogin(mobile: String, code: String) {
        HttpMethods.get().loginByMobile(object : Observer<HttpResult<LoginResult>> {
            override fun onSubscribe(d: Disposable) {
                showDialog(getString(R.string.logining))
            }

            override fun onError(e: Throwable) {
                dismissDialog()
                Toast.makeText(this@LoginByCodeActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(result: HttpResult<LoginResult>) {
                // Any result other than SUCCESS shows the server message. FAIL_DATA goes further
                // and keeps enough data for the profile-completion screen.
                if (result.result != SUCCESS) {
                    toast(result.msg)
                    if (result.result == FAIL_DATA) {
                        // This branch saves key, mobile, token and talent, but not member_name,
                        // member_avatar or user_id, which only the success branch writes.
                        SPUtil.put(this@LoginByCodeActivity, "key", result.datas.key)
                        SPUtil.put(this@LoginByCodeActivity, "member_mobile", result.datas.member_mobile)
                        SPUtil.put(this@LoginByCodeActivity, "iorongtoken", result.datas.token.toString())
                        SPUtil.put(this@LoginByCodeActivity, "talent",result.datas.talent)
                        val intent = Intent(this@LoginByCodeActivity, CompleteUserDataActivity::class.java)
                        intent.putExtra("onlyfinsh", onlyFinsh)
                        startActivityForResult(intent, ONLYFINSH)
                    }
                } else {
                    SPUtil.put(this@LoginByCodeActivity, "key", result.datas.key)
                    SPUtil.put(this@LoginByCodeActivity, "member_name", result.datas.member_name)
                    SPUtil.put(this@LoginByCodeActivity, "member_mobile", result.datas.member_mobile)
                    SPUtil.put(this@LoginByCodeActivity, "member_avatar", result.datas.member_avatar)
                    val memberId=result.datas.member_id.toString()
                    val talent=result.datas.talent
                    SPUtil.put(this@LoginByCodeActivity,"user_id",memberId )
                    SPUtil.put(this@LoginByCodeActivity, "talent",talent)
                    SPUtil.put(this@LoginByCodeActivity, "iorongtoken", result.datas.token.toString())
                    // The alias tag depends on the talent flag: false registers under "member" and
                    // true under "talent", both with the same member id.
                    if (memberId.isNotEmpty()) {
                        if (!talent) {
                            addAlisa(this@LoginByCodeActivity, "member",memberId)
                        } else {
                            addAlisa(this@LoginByCodeActivity, "talent", memberId)
                        }
                    }
                    RongCloudUtils.init(this@LoginByCodeActivity)
                    org.simple.eventbus.EventBus.getDefault().post(UserInfoUpdateEvent())
                    // When onlyFinsh is true, no new screen is opened and the finish() below
                    // returns straight to the caller.
                    if (!onlyFinsh) {
                        val intent = Intent(this@LoginByCodeActivity, MainActivity::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A negative request code delivers no result back, so this behaves
                            // like a plain start of MainActivity.
                            startActivityForResult(intent, -1, null)
                        } else {
                            startActivityForResult(intent, -1)
                        }
                    }
                    finish()
                }
            }

            override fun onComplete() {
                dismissDialog()
            }
        }, mobile, code)
    }

    /**
     * Called from the countdown's onSubscribe. It only toasts the server message or a network
     * error, and the countdown keeps running whatever the outcome.
     */
    fun sendCode(mobile: String) {
        HttpMethods.get().sendCode( object : Observer<HttpResult<SendCodeResult>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@LoginByCodeActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(result: HttpResult<SendCodeResult>) {
                toast(result.msg)
            }

            override fun onComplete() {

            }
        }, mobile)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every pending callback and message on the app-wide handler, not only ones posted
        // by this screen.
        App.instance.handler.removeCallbacksAndMessages(null)
        countDownDisposable?.dispose()
    }

    private fun countDown() {
        val mobile = user_mobile.text.toString().trim()
        // An invalid number shows a field error and starts neither the timer nor the request.
        if (Utils.isMobile(mobile)) {
            val count = 60L
            interval = Observable.interval(1, TimeUnit.SECONDS)
            // take(60) lets through ticks 0 to 59 and map turns them into 60 down to 1. The first
            // tick, after 1 s, shows "60 S", the last shows "1 S", and completion follows after
            // about 60 s.
            interval!!.take(count).map { count - it }
                    .subscribeOn(Schedulers.io()) // 在IO线程进行定时操作
                    .observeOn(AndroidSchedulers.mainThread())//回到主线程更新UI
                    .subscribe(object : Observer<Long> {
                        // Disabling the button when the subscription starts stops a second tap
                        // from starting another timer and another code request while one is
                        // running.
                        override fun onSubscribe(d: Disposable) {
                            countDownDisposable = d
                            get_code.isEnabled = false
                            sendCode(mobile)
                        }

                        override fun onNext(t: Long) {
                            get_code.text = "$t S"
                        }

                        override fun onError(e: Throwable) {}

                        // Re-enables the button and restores its label once the last tick has
                        // passed.
                        override fun onComplete() {
                            get_code.isEnabled = true
                            get_code.text = "获取验证码"
                        }
                    })
        } else {
            user_mobile.error = getString(R.string.error_phone)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a child started with ONLYFINSH that returns RESULT_OK closes this screen; a
        // cancelled child leaves it open.
        if (RESULT_OK == resultCode && ONLYFINSH == requestCode) {
            finish()
        }
    }

}
