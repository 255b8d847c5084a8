/*
 * Handles the reply to the busy-time request for a talent and, on success, opens the calendar
 * screen with the talent's busy times. The handler supplies the activity, prices and people limit.
 * onSubscribe disables the check-date button and onError or onComplete enable it again, so the
 * button cannot start another lookup until the current stream ends.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.widget.Button
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.BusyTimeData
import com.bravenia.xiaobai.data.HttpResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HeadViewBusyTimeObserver(private val handler: HeadViewCheckDateHandler) : Observer<HttpResult<BusyTimeData>> {

    override fun onSubscribe(d: Disposable) {
        (handler.activity.findViewById(R.id.button_check_date) as Button?)?.isEnabled = false
    }

    override fun onNext(result: HttpResult<BusyTimeData>) {
        // A refused request shows the server's message and opens no calendar.
        if (result.result != BaseActivity.SUCCESS) {
            Toast.makeText(handler.activity, result.msg, Toast.LENGTH_SHORT).show()
            return
        }
        // A null list of talent times becomes an empty list, so the calendar always receives this
        // extra.
        val talentTimes = result.datas.talent_time?: arrayListOf()
        val intent = Intent(handler.activity, CalendarSelectActivity::class.java)
        // These extras carry the talent id, the fixed day type 3, the prices, the people limit and
        // the busy times to the calendar screen.
        intent.putExtra(DetailThirdActivity.TALENT_ID, handler.activity.talentId)
        intent.putExtra(DetailThirdActivity.GOODS_DAYTYPE, 3)
        intent.putExtra(JoinActivity.TALENT_PRICES, handler.talentPrices)
        intent.putExtra(JoinActivity.TALENT_LIMIT_PEOPEL, handler.talentLimitPeopel)
        intent.putExtra(CalendarSelectActivity.TALENT_TALENT_TIME, talentTimes)
        // request code -1: the calendar is started without waiting for a result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            handler.activity.startActivityForResult(intent, -1, null)
        } else {
            handler.activity.startActivityForResult(intent, -1)
        }
    }

    override fun onError(e: Throwable) {
        (handler.activity.findViewById(R.id.button_check_date) as Button?)?.isEnabled = true

    }

    override fun onComplete() {
        (handler.activity.findViewById(R.id.button_check_date) as Button?)?.isEnabled = true
    }

}
