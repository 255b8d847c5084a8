/*
 * Shows the signed-in member's profile settings, using values stored through SPUtil, and sends
 * edits to other screens. initData wires the click handlers and then fills the views through
 * loadDataToUi. Name, ID card and avatar taps open CompleteUserDataActivity with request code 222,
 * and onActivityResult refreshes the views only when that request returns RESULT_OK. Logging out
 * goes through a confirmation dialog and a server call, then clears local state before opening the
 * code login screen.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.removeAlisa
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.Utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.rong.imlib.RongIMClient

import kotlinx.android.synthetic.main.activity_person_setting.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus

class PersonSettingActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_person_setting
    }
    override fun initData() {
        super.initData()
        setToolbarTitle(getString(R.string.person_settings))
        login_out_button.onClick {
            loginOutButton()
        }
        change_name.onClick {
            toCompleteUserData()
        }
        change_idcard.onClick {
            toCompleteUserData()
        }
        upload_avatar.onClick {
            toCompleteUserData()
        }
        change_password.onClick {
            val intent = Intent(this@PersonSettingActivity, ForgetPSWActivity::class.java)
            // A negative request code means Android delivers no result, so this behaves like a
            // plain launch. The three-argument overload with an options Bundle only exists from
            // Jelly Bean onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
        loadDataToUi()
    }

    private fun toCompleteUserData() {
        var intent = Intent(this, CompleteUserDataActivity::class.java)
        intent.putExtra("onlyfinsh", true)
        // Code 222 is the only request that onActivityResult answers by reloading the views.
        startActivityForResult(intent, 222)
    }

    private fun loadDataToUi() {

        // These keys are the same store that logout wipes with SPUtil.clear.
        var avatar = SPUtil.getString(this, "member_avatar")
        var name = SPUtil.getString(this, "member_name")
        var idcard = SPUtil.getString(this, "member_idcard")
        var mobile: String = SPUtil.getString(this, "member_mobile")
        usermobiletext.text = mobile
        user_name_text.text = name
        useridcardtext.text = idcard
        avatar_image.load(avatar, true)
    }

    fun loginOutButton() {
        var view = View.inflate(this,R.layout.outlog_dialog,null)
        var dalog = Utils.showDialog(this,view)
        // The dialog is dismissed as soon as the request is sent, without waiting for the
        // response, so an error shows only as a toast.
        dalog.findViewById<View>(R.id.confirm_tv).onClick {
            HttpMethods.get().loginOut(object : Observer<HttpResult<Any>> {
                override fun onError(e: Throwable) {
                    Toast.makeText(this@PersonSettingActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: HttpResult<Any>) {
                    // LOGIN_AGAIN is handled like SUCCESS, so local cleanup still runs when the
                    // server session has already ended. Any other result leaves the user logged in
                    // and does nothing.
                    if (t.result == SUCCESS || t.result == LOGIN_AGAIN) {
                        // user_id and the talent flag must be read here, before SPUtil.clear below
                        // erases them. The talent flag picks which alias group the id is removed
                        // from.
                        var alisa = SPUtil.getString(this@PersonSettingActivity, "user_id")
                        val istalent = SPUtil.getBoolean(this@PersonSettingActivity, "talent")
                        if (istalent) {
                            removeAlisa(this@PersonSettingActivity, "talent", alisa)
                        } else {
                            removeAlisa(this@PersonSettingActivity, "member", alisa)
                        }
                        App.instance.mNotificationManager?.cancelAll()
                        SPUtil.clear(this@PersonSettingActivity)
                        RongIMClient.getInstance().disconnect()
                        val intent = Intent(this@PersonSettingActivity, LoginByCodeActivity::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(intent, -1, null)
                        } else {
                            startActivityForResult(intent, -1)
                        }
                        // The event is posted after the prefs are cleared, so any listener that
                        // reloads user data reads the emptied store. The activity then finishes.
                        EventBus.getDefault().post(UserInfoUpdateEvent())
                        finish()
                    }
                }
            })
            dalog.dismiss()
        }
        dalog.findViewById<View>(R.id.cancle_tv).onClick {
            dalog.dismiss()
        }
        dalog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match, so a cancelled edit keeps the current
        // views.
        if (Activity.RESULT_OK == resultCode && 222 == requestCode) {
            loadDataToUi()
        }
    }
}
