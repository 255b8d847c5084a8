/*
 * Collects a destination, a date and free text, posts them together as a ToSearchEvent and
 * finishes, recording the destination in a comma-joined "history_city" preference. Destination and
 * date are picked in other activities, and their choices come back through the EventBus
 * subscribers that fill the text views. The stored history is split into city items laid out on a
 * 5-column grid, with each item's width set by the length of its name. The delete button empties
 * both the preference and the adapter.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.support.v7.widget.GridLayoutManager
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.HistoryAdapter
import com.bravenia.xiaobai.event.SearchCityEvent
import com.bravenia.xiaobai.event.SearchTimeEvent
import com.bravenia.xiaobai.event.ToSearchEvent
import com.example.commonlibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 类描述:       搜索界面
 */
class SearchActivity : BaseActivity() {

    /**
     * Stays null when there is no stored history, so clearing goes through a safe call.
     */
    var historyAdapter: HistoryAdapter? = null
    override fun getlayoutRes(): Int {
        return R.layout.activity_search
    }

    override fun initData() {
        super.initData()

        //关闭
        search_close.onClick {
            finish()
        }
        search_destination.onClick {
            val intent = Intent(this@SearchActivity, ToWhereSelectActivity::class.java)
            intent.putExtra("hotcity", getIntent().getStringArrayListExtra("hotcity"))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A negative request code makes this act like a plain start with no result, so the
                // chosen city arrives only through searchCityEvent(SearchCityEvent).
                this@SearchActivity.startActivityForResult(intent, -1, null)
            } else {
                this@SearchActivity.startActivityForResult(intent, -1)
            }
        }
        search_time.onClick {
            val intent = Intent(this@SearchActivity, OnlyBrowseCalendarSelectActivity::class.java)
            intent.putExtra(OnlyBrowseCalendarSelectActivity.COMEFROM, OnlyBrowseCalendarSelectActivity.COMEFROM_SEARCH)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this@SearchActivity.startActivityForResult(intent, -1, null)
            } else {
                this@SearchActivity.startActivityForResult(intent, -1)
            }
        }
        // The event is posted before finish(), so listeners get the query even though this screen
        // closes.
        search.onClick {
            val city = search_destination.text.toString().trim()
            val time = search_time.text.toString().trim()
            val content = search_content.text.toString().trim()
            EventBus.getDefault().post(ToSearchEvent(city, content, time))
            val history_city = SPUtil.getString(this@SearchActivity, "history_city")
            // On a first search the city is stored alone; after that it is appended with a comma,
            // e.g. "Beijing" then "Xi'an" gives "Beijing,Xi'an".
            if (history_city == "") {
                SPUtil.put(this@SearchActivity, "history_city", city)
            } else if (!history_city.contains(city)) {
                SPUtil.put(this@SearchActivity, "history_city", "$history_city,$city")
            }
            finish()
        }
        search_delete.onClick {
            SPUtil.put(this@SearchActivity, "history_city", "")
            historyAdapter?.clear()
        }
        initHistoryCity()
    }

    private fun initHistoryCity() {
        // An empty preference means there is no history, so no adapter or layout manager is
        // attached.
        val history = SPUtil.getString(this, "history_city")
        if (history == "") {
            return
        }
        val strings = history.split(",")
        historyAdapter = HistoryAdapter(this, R.layout.layout_history_city_item, strings, search_destination)
        val manager = GridLayoutManager(this, 5)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return setSpanSize(position, strings)
            }
        }
        history_city.layoutManager = manager
        history_city.adapter = historyAdapter
    }

    // Longer city names take more of the 5 grid columns
    private fun setSpanSize(position: Int, listEntities: List<String>): Int {
        // Worked case: "Beijing" has 7 characters, so it spans 3 of the 5 columns, while a
        // 2-character name spans 1.
        return when (listEntities[position].length) {
            in 0..2 -> 1
            in 3..5 -> 2
            in 6..10 -> 3
            else -> 4
        }
    }

    /**
     * Both overloads share a name, and the event's parameter type decides which one runs; MAIN
     * mode keeps the text updates on the UI thread.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    fun searchCityEvent(searchTimeEvent: SearchTimeEvent) {
        search_time.text = searchTimeEvent.dayString
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun searchCityEvent(searchCityEvent: SearchCityEvent) {
        search_destination.text = searchCityEvent.cityString
    }
}
