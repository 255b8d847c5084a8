/*
 * Handles a click by either requesting the user's busy time from the server or, when the fragment
 * reports that login is needed, opening the code-login screen.
 */
package com.bravenia.xiaobai.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.data.BusyTimeData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 忙碌时间
 */
class BusyTimeClickListener(val fragment: ThirdFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!fragment.shouldToLogin) {
            // Sends the stored user_id as the parameter and passes the response to a
            // BusyTimeObserver that holds this listener.
            HttpMethods.get().getBusyTime(BusyTimeObserver(this), SPUtil.getString(fragment.activity, "user_id"))
        } else {
            //未登录时跳转到验证码登录页面
            val activity = fragment.activity as Activity
            val intent = Intent(activity, LoginByCodeActivity::class.java)
            // The overload with a null options Bundle needs API 16 (JELLY_BEAN). Request code -1
            // is negative, so no onActivityResult result comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
        }
    }
}
