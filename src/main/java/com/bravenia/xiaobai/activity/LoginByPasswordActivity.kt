/*
 * Logs a user in with a mobile number and password and then routes them according to the server's
 * answer. initData wires up the forgot-password link and the login button. The button checks the
 * input and calls tryLogin. tryLogin sends the request through HttpMethods and handles the reply
 * in an Observer, which shows a progress dialog while the request runs. A SUCCESS reply saves the
 * account fields, registers an alias, initializes RongCloudUtils and posts UserInfoUpdateEvent. A
 * FAIL_DATA reply saves some of the fields and opens CompleteUserDataActivity, and
 * onActivityResult forwards that screen's RESULT_OK. onlyFinsh, read from the launching intent,
 * decides how both paths end.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.constant.ONLYFINSH
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.LoginResult
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.RongCloudUtils
import com.bravenia.xiaobai.utils.addAlisa
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.Utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login_by_password.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

class LoginByPasswordActivity : BaseActivity() {

    /**
     * When true, a successful login closes this screen with RESULT_OK instead of opening
     * MainActivity; the value is also passed on unchanged to CompleteUserDataActivity.
     */
    var onlyFinsh = false

    override fun getlayoutRes(): Int {
        return R.layout.activity_login_by_password
    }

    override fun initData() {
        // Defaults to false, so a caller that leaves out the extra gets MainActivity after a
        // successful login.
        onlyFinsh = intent.getBooleanExtra("onlyfinsh", false)
        login_forgetpsw.onClick {
            // request code -1 starts the screen without waiting for a result
            val launchIntent = Intent(this@LoginByPasswordActivity, ForgetPSWActivity::class.java)
            // The overload with an options Bundle exists only from API 16 (Jelly Bean), so older
            // devices use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(launchIntent, -1, null)
            } else {
                startActivityForResult(launchIntent, -1)
            }
        }
        login_bt.onClick {
            var user_name = user_mobile.text.toString()
            var user_password = user_psw.text.toString()
            // The mobile number is checked first, so when both fields are bad only the mobile
            // error shows. The password is checked after trimming, so "   " is rejected, but a
            // non-blank password is sent untrimmed.
            if (!Utils.isMobile(user_name)) {
                user_mobile.error=getString(R.string.error_phone)
            } else if (user_password.trim().isEmpty()) {
                user_psw.error=getString(R.string.error_psw)
            } else {
                tryLogin(user_name, user_password)

            }
        }
    }

    private fun tryLogin(user_name: String, user_password: String) {


        // onSubscribe shows the dialog, and both onComplete and onError dismiss it.
        HttpMethods.get().loginByPassword(object : Observer<HttpResult<LoginResult>> {
            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

            override fun onError(e: Throwable) {
                dismissDialog()
                Toast.makeText(this@LoginByPasswordActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(loginResult: HttpResult<LoginResult>) {
                // Any result other than SUCCESS shows the server message, and only FAIL_DATA goes
                // on to the profile-completion flow.
                if (loginResult.result != SUCCESS) {
                    toast(loginResult.msg!!)
                    if (loginResult.result == FAIL_DATA) {
                        // This branch saves only key, member_mobile, iorongtoken and talent.
                        // member_name, member_avatar and user_id are not written here.
                        SPUtil.put(this@LoginByPasswordActivity, "key", loginResult.datas?.key)
                        SPUtil.put(this@LoginByPasswordActivity, "member_mobile", loginResult.datas.member_mobile)
                        SPUtil.put(this@LoginByPasswordActivity, "iorongtoken", loginResult.datas.token.toString())
                        SPUtil.put(this@LoginByPasswordActivity, "talent", loginResult.datas.talent)
                        val completeIntent = Intent(this@LoginByPasswordActivity, CompleteUserDataActivity::class.java)
                        completeIntent.putExtra("onlyfinsh", onlyFinsh)
                        // The request code ONLYFINSH is what onActivityResult matches to pass this
                        // screen's outcome back to the caller.
                        startActivityForResult(completeIntent, ONLYFINSH)
                    }
                } else {
                    SPUtil.put(this@LoginByPasswordActivity, "key", loginResult.datas.key)
                    SPUtil.put(this@LoginByPasswordActivity, "member_name", loginResult.datas.member_name)
                    SPUtil.put(this@LoginByPasswordActivity, "member_mobile", loginResult.datas.member_mobile)
                    SPUtil.put(this@LoginByPasswordActivity, "member_avatar", loginResult.datas.member_avatar)
                    // member_id is converted to a string. Alias registration is skipped when that
                    // string is empty, and otherwise uses "member" when talent is false and
                    // "talent" when it is true.
                    var user_id = loginResult.datas.member_id.toString()
                    var isTalent = loginResult.datas.talent
                    SPUtil.put(this@LoginByPasswordActivity, "user_id", user_id)
                    SPUtil.put(this@LoginByPasswordActivity, "iorongtoken", loginResult.datas.token.toString())
                    SPUtil.put(this@LoginByPasswordActivity, "talent", loginResult.datas.talent)
                    if (!user_id.isEmpty()) {
                        if (!isTalent) {
                            addAlisa(this@LoginByPasswordActivity, "member", user_id)
                        } else {
                            addAlisa(this@LoginByPasswordActivity, "talent", user_id)
                        }
                    }
                    // This runs only after every field, including iorongtoken, has been put
                    // through SPUtil.
                    RongCloudUtils.init(this@LoginByPasswordActivity)
                    // Posted on the default EventBus so subscribers can react to the newly
                    // logged-in user's data.
                    EventBus.getDefault().post(UserInfoUpdateEvent())
                    // With onlyFinsh false, MainActivity opens. With onlyFinsh true, the caller
                    // receives RESULT_OK instead. Either way finish() below closes the login
                    // screen.
                    if(!onlyFinsh){
                        val mainIntent = Intent(this@LoginByPasswordActivity, MainActivity::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(mainIntent, -1, null)
                        } else {
                            startActivityForResult(mainIntent, -1)
                        }
                    }else{
                        setResult(Activity.RESULT_OK)
                    }
                    finish()
                }
            }
        }, user_name, user_password)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the request-112 screen reports RESULT_OK, this screen closes too with RESULT_OK, so
        // going back skips login.
        if (Activity.RESULT_OK == resultCode && ONLYFINSH == requestCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


}
