/*
 * Hosts a calendar view and acts as its result listener, keeping the last chosen day checkbox and
 * day string. initData reads where the screen was opened from. For the default source it also
 * loads date strings, which the calendar reads through getDateList, and starts the calendar with
 * -1; otherwise it starts it with 1. When the calendar calls finishChoose, a screen opened from
 * search posts a SearchTimeEvent with the chosen day, if any, and then closes.
 */
package com.bravenia.xiaobai.activity

import android.text.TextUtils
import android.widget.CheckBox

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.event.SearchTimeEvent
import com.bravenia.xiaobai.view.CalendarView

import kotlinx.android.synthetic.main.activity_calendar_select.*

import org.simple.eventbus.EventBus

class OnlyBrowseCalendarSelectActivity : BaseActivity(), CalendarView.CheckResultListener {

    /**
     * The checkbox of the day chosen last, replaced by both setBox and returnResult.
     */
    var day: CheckBox? = null
    var comefrom: Int = COMEFROM_OTHER
    /**
     * Stays empty until returnResult runs. While it is empty, finishChoose posts no event.
     */
    var dayString: String = ""
    var stringArrayList: ArrayList<String> = ArrayList()
    /**
     * Handed to the calendar as is. Nothing in this class adds to it.
     */
    var dayStringList: ArrayList<String> = ArrayList()

    companion object {
        val TALENT_TALENT_TIME = "talent_talent_time"
        val COMEFROM = "comefrom"
        // Values for the COMEFROM extra. A missing extra counts as COMEFROM_OTHER.
        val COMEFROM_SEARCH = 112
        val COMEFROM_OTHER = 119
    }

    /**
     * The clear type is ignored here.
     */
    override fun getClearType(clearType: Boolean?) {

    }


    override fun getDateList(): ArrayList<String> {
        return stringArrayList
    }

    override fun currentDay(): CheckBox? {
        return day
    }

    override fun setBox(checkBox: CheckBox?) {
        day = checkBox
    }

    /**
     * The check flag is ignored. Only the day and its string are kept for finishChoose.
     */
    override fun returnResult(check: Boolean, day: CheckBox, dayString: String) {
        this.dayString = dayString
        this.day = day
    }

    override fun dayStringList(): ArrayList<String> {
        return dayStringList
    }

    override fun finishChoose() {
        if (comefrom == COMEFROM_SEARCH && !TextUtils.isEmpty(dayString)) {
            EventBus.getDefault().post(SearchTimeEvent(dayString))
        }
        finish()
    }

    override fun getlayoutRes(): Int {
        return R.layout.activity_calendar_select
    }

    override fun initData() {
        super.initData()
        comefrom = intent.extras.getInt(COMEFROM, COMEFROM_OTHER)
        calendar_view.setCheckResultListener(this@OnlyBrowseCalendarSelectActivity)
        if (comefrom == COMEFROM_OTHER) {
            // Only the default source loads this list. From search it stays the empty list it was
            // created with.
            this.stringArrayList = intent.extras.getStringArrayList(TALENT_TALENT_TIME)
            calendar_view.init(-1)
        } else {
            calendar_view.init(1)
        }
    }


}
