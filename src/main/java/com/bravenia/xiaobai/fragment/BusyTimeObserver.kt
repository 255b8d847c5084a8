/*
 * Handles the reply to a busy-time request and reaches the fragment through clickListener in every
 * callback. The dangqi_management row is disabled from subscription until the stream completes or
 * fails. A successful reply opens CalendarSelectActivity with the stored user id and the talent's
 * time list.
 */
package com.bravenia.xiaobai.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.LinearLayout
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.CalendarSelectActivity
import com.bravenia.xiaobai.data.BusyTimeData
import com.bravenia.xiaobai.data.HttpResult
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.ArrayList

/**
 * Each callback calls requireView, which throws if the fragment's view is already gone when the
 * callback runs.
 */
class BusyTimeObserver(private val clickListener: BusyTimeClickListener) : Observer<HttpResult<BusyTimeData>> {
    override fun onError(e: Throwable) {
        clickListener.fragment.requireView().findViewById<LinearLayout>(R.id.dangqi_management)?.isEnabled =
                true
    }

    /**
     * Disabling the row here keeps a second tap from starting another request while this one is
     * still running.
     */
    override fun onSubscribe(d: Disposable) {
        clickListener.fragment.requireView().findViewById<LinearLayout>(R.id.dangqi_management)?.isEnabled =
                false
    }

    override fun onNext(result: HttpResult<BusyTimeData>) {
        // A refused request shows the server's message and opens no calendar.
        if (result.result != BaseActivity.SUCCESS) {
            Toast.makeText(clickListener.fragment.activity, result.msg, Toast.LENGTH_SHORT).show()
            return
        }
        // A null talent_time becomes an empty list, so the calendar always receives this extra.
        val talentTime = result.datas.talent_time ?: ArrayList<String>()
        val activity = clickListener.fragment.activity as Activity
        val intent = Intent(activity, CalendarSelectActivity::class.java)
        intent.putExtra("talentId", SPUtil.getString(
                clickListener.fragment.activity, "user_id"
        ))
        intent.putExtra("intent", "dangqi_management")
        intent.putExtra(CalendarSelectActivity.TALENT_TALENT_TIME, talentTime)
        // the overload with options exists from API 16 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A negative request code means no result comes back to onActivityResult, so this acts
            // as a plain start.
            activity.startActivityForResult(intent, -1, null)
        } else {
            activity.startActivityForResult(intent, -1)
        }
    }

    /**
     * Runs after onNext, also after a refused reply, so the row is re-enabled in both cases.
     */
    override fun onComplete() {
        clickListener.fragment.requireView().findViewById<LinearLayout>(R.id.dangqi_management)?.isEnabled =
                true
    }

}
