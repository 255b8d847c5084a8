/*
 * Lets the user pick days for a talent on a calendar, then either books them or saves them as
 * schedule slots. initData reads the talent, the day type and the occupied days from the launching
 * intent and registers itself as calendar_view's listener. The view then reads noArrayList and
 * dayStringList through this activity and reports each check change back to it. goods_daytype
 * drives every branch: 1 and 188 allow free multi-day picks, and any other value keeps at most two
 * days.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.BusyTimeData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.CalendarView
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.TimeUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_calendar_select.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat

class CalendarSelectActivity : BaseActivity(),CalendarView.CheckResultListener {

    /**
     * 日历类型
     */
    var goods_daytype = 1
    /**
     * Called by calendar_view; the flag is kept for finishChoose, and the busy days are fetched
     * again.
     */
    override fun getClearType(clearType: Boolean?) {
        // clearType must not be null; the !! throws otherwise.
        applyClearType(clearType!!)
    }

    /**
     * 是否是清空日历后再添加
     */
    var clearType: Boolean = false

    /**
     * 人才id
     */
    lateinit var talentId :String
    /**
     * 人才价格
     */
    lateinit var  talent_prices : String

    /**
     * 已经被占的时间
     */
    lateinit var noArrayList: ArrayList<String>

    override fun getlayoutRes() = R.layout.activity_calendar_select

    override fun initData() {
        super.initData()
        talentId = intent.extras.getString(DetailThirdActivity.TALENT_ID)
        goods_daytype = intent.extras.getInt(DetailThirdActivity.GOODS_DAYTYPE, 1)
        talent_prices = intent.extras.getString(JoinActivity.TALENT_PRICES) + ""
        val toIntent = intent.extras.getString("intent")
        // An "intent" extra of "dangqi_management" overrides the passed day type with 188, the
        // mode in which finishChoose saves to the server instead of booking.
        if ("dangqi_management" == toIntent) {
            goods_daytype = 188
        }
        // An empty talent id closes the screen before the calendar is set up.
        if (TextUtils.isEmpty(talentId)) {
            finish()
            return
        }
        // getDateList hands this same list to the view, so removals in applyClearType change what
        // it shows.
        noArrayList = intent.extras.getStringArrayList(TALENT_TALENT_TIME)
        calendar_view.setCheckResultListener(this)
        calendar_view.init(goods_daytype)
    }

    fun applyClearType(clearType: Boolean) {
        this.clearType = clearType
        // Errors and completion are ignored, so a failed request leaves the calendar as it was.
        HttpMethods.get().getBusyTime(object : Observer<HttpResult<BusyTimeData>>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: HttpResult<BusyTimeData>) {
                if (result.result == SUCCESS) {

                    /**
                     * 已经被占的时间
                     */
                    var noArrayList = result.datas.talent_time
                    // A null talent_time counts as no returned days, so removeAll removes nothing.
                    if (noArrayList == null) {
                        noArrayList = arrayListOf<String>()
                    }
                    // getDateList() returns the field, not the local list that shadows it. For
                    // example, occupied [a, b, c] with [b] returned leaves [a, c].
                    getDateList().removeAll(noArrayList)
                    calendar_view.showCalendar()
                }
            }

            override fun onError(e: Throwable) {
            }

        },talentId,2)
    }


    override fun returnResult(check: Boolean, checkBox: CheckBox, dayString:String) {
        if (goods_daytype ==1){
            if (check) {
                dayStringList.add(dayString)
            } else {
                dayStringList.remove(dayString)
            }
        } else if (goods_daytype == 188) { // 连续多天
            if (check) {
                dayStringList.add(dayString)
            } else {
                dayStringList.remove(dayString)
            }

        } else {//至少连续两天
            // For other types, the first pick stays and each later pick replaces the second. For
            // example, checking a, b, then c leaves [a, c].
            if (check) {
                val size = dayStringList.size
                if (size > 1) {
                    dayStringList.removeAt(size - 1)
                }
                dayStringList.add(dayString)
            } else {
                dayStringList.remove(dayString)
            }
        }
        this.checkBox = checkBox
    }


    var checkBox: CheckBox? = null
    var dayStringList = ArrayList<String>()

    override fun setBox(checkBox: CheckBox?) {
        this.checkBox = checkBox
    }

    override fun getDateList() = noArrayList

    override fun dayStringList() = dayStringList

    /**
     * Gives the last touched box for type 1 and none for 188. Other types get a box only once two
     * days are chosen.
     */
    override fun currentDay(): CheckBox? {
        return when (goods_daytype) {
            1 -> checkBox
            188 -> null
            else -> {
                if (dayStringList.size > 1) {
                    checkBox
                } else {
                    null
                }
            }
        }
    }

    override fun finishChoose() {
        // An empty "member_name" opens login instead, and nothing is sent.
        if (SPUtil.getString(this, "member_name").length==0){
            startActivity(Intent(this,LoginByCodeActivity::class.java).putExtra("onlyfinsh",true))
        }else {
            var size = dayStringList.size
            var dayString: String = ""
            // Joins the days in pick order, so [a, b, c] gives "a_b_c".
            dayStringList.forEachIndexed { index, s ->
                var str = "_"
                if (index == size || index == 0) {
                    str = ""
                }
                dayString += str + s
            }
            /**
             * 如果是档期管理情况下
             */
            if (goods_daytype == 188) {
                /**
                 * 是否是清空日历后再添加
                 */
                var clearType = if (this.clearType) 0 else 1
                // In schedule mode, clearType is sent as 0 when true and 1 when false.
                HttpMethods.get().timeLineManage(object :Observer<HttpResult<Any>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: HttpResult<Any>) {
                        if (result.result != SUCCESS) {
                            Toast.makeText(this@CalendarSelectActivity, result.msg, Toast.LENGTH_SHORT).show()
                        }
                        // Any reply closes the screen, even a failed one; only onError keeps it
                        // open.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(this@CalendarSelectActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                }, dayString, clearType)
            } else {
                // Two days must be exactly "1天" apart by TimeUtils in "yyyy-MM-dd". Otherwise a
                // toast asks for consecutive days and nothing opens.
                if (size == 2) {
                    val date2 = dayStringList[1]
                    val date1 = dayStringList[0]
                    val fitTimeSpan = TimeUtils.getFitTimeSpan(date2, date1, SimpleDateFormat("yyyy-MM-dd"), 1)
                    if (fitTimeSpan != "1天") {
                        Toast.makeText(this, "预约两天必须连续哦", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (TextUtils.isEmpty(dayString)) {
                    return
                }
                // Forwards TALENT_LIMIT_PEOPEL from the incoming intent, defaulting to 0.
                startActivity<JoinActivity>(JoinActivity.DAYSTRING to dayString,
                        JoinActivity.TALENT_ID to talentId,
                        JoinActivity.TALENT_PRICES to talent_prices,
                        JoinActivity.TALENT_LIMIT_PEOPEL to intent.getIntExtra(JoinActivity.TALENT_LIMIT_PEOPEL, 0)
                )
                finish()

            }

        }


    }
    companion object {
        /**
         * Extra key under which callers pass the occupied days.
         */
        val TALENT_TALENT_TIME = "talent_talent_time"
    }

}
