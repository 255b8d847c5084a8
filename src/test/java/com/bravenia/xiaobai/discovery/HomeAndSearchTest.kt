/*
 * Drives the home tab and the search flow under Robolectric against `stub`: the home list's cards
 * and banner, its paging and retap refresh, leaving and re-entering the search tab, searching by
 * city, day and keyword, the stored city history and the city picker's letter sidebar. Each test
 * starts screens through shared helpers and waits for the home adapter to fill. It then acts on
 * views and checks the activity that opens next, or the adapter's titles. After searches it reads
 * the history_city preference to see what the search screen stored.
 */
package com.bravenia.xiaobai.discovery

import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.*
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import com.bravenia.xiaobai.event.ToSearchEvent
import com.bravenia.xiaobai.fragment.DynamicFragment
import com.bravenia.xiaobai.fragment.FirstFragment
import com.example.commonlibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.activity_to_where_select.*
import kotlinx.android.synthetic.main.activity_web.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeAndSearchTest {
    @get:org.junit.Rule val drained = Drained()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read afresh on each access, so assertions after a search see what SearchActivity has just
     * written; cities are joined by a comma, as the history test shows.
     */
    private val history get() = SPUtil.getString(app, "history_city")

    /**
     * Takes the first FirstFragment and waits until its adapter holds rows, so callers never
     * assert against a list that is still loading.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<FirstFragment>().first()
            .also { h -> waitUntil { h.discoveryListAdapter.size > 0 } }

    /**
     * Titles in adapter order; the last entry in the first test is the ad, whose title is empty.
     */
    private fun FirstFragment.titles() = discoveryListAdapter.mDatas.map { it.talent_title }

    /**
     * Clicks the custom view of tab 0 while that tab is already shown; the tests use this to
     * reload the home list from the top.
     */
    private fun MainActivity.retap() = main_bottom.getTabAt(0)!!.customView!!.performClick()

    /**
     * Advances the paused main looper by the given time, running posted and delayed work such as
     * smooth scrolls.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun homeListShowsTheBannerAndCardsThatOpenTheirPages() {
        val main = launchMain().get()
        val home = home(main)
        // Three talent cards, then the ad entry with an empty title.
        assertEquals(listOf("丽江古城深度游", "成都美食之旅", "故宫胡同漫步", ""), home.titles())
        assertEquals("小白旅行", (home.head!!.getChildAt(1) as TextView).text)
        assertEquals("跟着当地达人，看不一样的风景", (home.head!!.getChildAt(2) as TextView).text)
        assertEquals(listOf("北京", "上海", "成都", "丽江", "西安", "杭州"), home.hot_city)

        // Rows 0 and 1 are the refresh header and the banner head, so row 2 is the first card
        // (talentId 1) and row 5 is the fourth entry, the ad.
        home.irc.row(2).click()
        assertEquals("1", main.opened<MyHomepagActivity>().intent.getStringExtra("talentId"))
        // the seed's ad (type 2) shows no text and opens its link
        val ad = home.irc.row(5)
        assertEquals(View.GONE, ad.findViewById<View>(R.id.dis_title).visibility)
        ad.click()
        // The ad's link is resolved against the stub's base URL before WebActivity loads it.
        assertEquals(stub.baseUrl() + "ad1.html", shadowOf(main.opened<WebActivity>().web_wv).lastLoadedUrl)
    }

    @Test
    fun homeListPagesAndRefreshesFromTheTopOnARetap() {
        // Eleven extra talents are added to the members rows while the block runs; with the seed
        // this makes 15 entries, so a first page of 10 and a second of 5.
        val extra = (1..11).map { """{"member_id": "t9$it", "talent": true, "talent_title": "分页达人$it", "busy": []}""" }
        withRows("members", extra) {
            val main = launchMain().get()
            val home = home(main)
            assertEquals(10, home.discoveryListAdapter.size)
            home.irc.scrollToEnd()
            waitUntil { home.discoveryListAdapter.size == 15 }
            // Positions 6 to 13 hold extras 4 to 11: the three seeded talents fill 0 to 2, extras
            // 1 to 11 fill 3 to 13, and the empty-titled ad closes the list at 14.
            assertEquals((4..11).map { "分页达人$it" }, home.titles().subList(6, 14))
            // With all 15 entries loaded, load-more is switched off.
            assertFalse(home.irc.isLoadMoreEnabled)

            // a network failure keeps the list and says so
            offline {
                main.retap()
                waitUntil { lastToast() == main.getString(R.string.error_net) }
            }
            // The failed refresh leaves all 15 rows in place.
            assertEquals(15, home.discoveryListAdapter.size)
            // (row 0 is the empty refresh header: at the top, row 1 starts at 0)
            fun atTop() = home.irc.findViewHolderForAdapterPosition(1)?.itemView?.top == 0
            // Row 16 is the last of 17 adapter rows (refresh header, banner head and 15 entries),
            // so asking for it moves the list off the top.
            home.irc.row(16)
            assertFalse(atTop())
            main.retap()
            // The retap reloads page one, so the size falls back from 15 to 10.
            waitUntil { home.discoveryListAdapter.size == 10 }
            // Three seconds of looper time lets the scroll back to the top finish before it is
            // checked.
            idle(3000)
            assertTrue(atTop())
        }
    }

    @Test
    fun searchTabShowsItsPagesAgainAfterTheTabWasLeft() {
        val main = launchMain().get()
        // a tab two pages away drops the search tab's view, and coming back makes a new one
        for (tab in listOf(1, 2, 3, 2, 1)) main.main_bottom.getTabAt(tab)!!.customView!!.click()
        // Fragments may sit inside a parent fragment, so both levels are searched; single() fails
        // if the round trip leaves two DynamicFragment instances.
        val moments = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<DynamicFragment>().single()
        // The moments fragment's view must hang directly under the search_vp pager, which shows
        // that a new view was attached on the way back.
        assertSame(main.findViewById<View>(R.id.search_vp), moments.view!!.parent)
    }

    @Test
    fun searchByCityDateAndKeywordFiltersTheHomeList() {
        val main = launchMain().get()
        val home = home(main)
        home.view!!.findViewById<View>(R.id.search).click()
        val search = main.opened<SearchActivity>()

        search.search_destination.click()
        val where = search.opened<ToWhereSelectActivity>()
        where.hot_city.item("成都").click()
        // Picking a hot city closes the picker and writes the choice into the search screen's
        // destination.
        assertTrue(where.isFinishing)
        assertEquals("成都", search.search_destination.text.toString())

        search.search_time.click()
        val calendar = search.opened<OnlyBrowseCalendarSelectActivity>()
        // First day from today that is not among talent 2's busy days, so the calendar accepts the
        // tap; LocalDate prints it as yyyy-MM-dd, the form that the search field shows.
        val day = generateSequence(LocalDate.now()) { it.plusDays(1) }.first { "$it" !in busyDays("2") }
        (calendar.findViewById<AbsListView>(R.id.widgetCalendar_calendar).item("${day.dayOfMonth}") as ViewGroup).getChildAt(0).tap()
        // return_result confirms the chosen day and closes the calendar.
        calendar.click(R.id.return_result)
        assertTrue(calendar.isFinishing)
        assertEquals("$day", search.search_time.text.toString())

        search.search_content.type("美食")
        search.search.click()
        // The home list narrows to the one entry that matches the city, the free day and the
        // keyword.
        waitUntil { home.titles() == listOf("成都美食之旅") }
        assertTrue(search.isFinishing)
        // Only the city goes into history, not the day or the keyword.
        assertEquals("成都", history)
        main.retap()
        // A retap drops the filter and brings back the four unfiltered entries.
        waitUntil { home.discoveryListAdapter.size == 4 }

        // the only talent in 成都 is busy that day: no hits empty the list; a city with 市 still matches
        EventBus.getDefault().post(ToSearchEvent("成都", "", busyDays("2").first()))
        waitUntil { home.discoveryListAdapter.size == 0 }
        // The empty result is announced by the 暂无数据 toast.
        assertEquals("暂无数据", lastToast())
        // With no date, 成都市 still finds the 成都 talent, so the city match is not exact string
        // equality.
        EventBus.getDefault().post(ToSearchEvent("成都市", "", ""))
        waitUntil { home.titles() == listOf("成都美食之旅") }
    }

    @Test
    fun historyIsKeptReusedAndCleared() {
        // Seeds one stored city so the history list has a row to tap.
        SPUtil.put(app, "history_city", "北京")
        val search = launch(SearchActivity::class.java).get()
        // Tapping a history row fills the destination field.
        search.history_city.row(0).click()
        assertEquals("北京", search.search_destination.text.toString())
        search.search.click()
        // Searching a city that is already stored does not add it a second time.
        assertEquals("北京", history)
        launch(SearchActivity::class.java).get().run {
            search_destination.text = "上海"
            this.search.click()
        }
        // A new city is appended after a comma, oldest first.
        assertEquals("北京,上海", history)
        val third = launch(SearchActivity::class.java).get()
        // The third screen lists both stored cities.
        assertEquals(2, third.history_city.adapter!!.itemCount)
        third.search_delete.click()
        // search_delete empties both the stored string and the list.
        assertEquals("" to 0, history to third.history_city.adapter!!.itemCount)
    }

    @Test
    fun cityListJumpsToTheLetterSlidOnTheSidebar() {
        // The picker reads a hotcity extra; an empty list is passed here.
        val where = launch(ToWhereSelectActivity::class.java, Intent(app, ToWhereSelectActivity::class.java).putStringArrayListExtra("hotcity", arrayListOf())).get()
        // 600 ms of looper time lets the grouped city data arrive before it is read.
        idle(600)
        // Groups are keyed by initial letter: eight of them, in alphabetical order.
        assertEquals("BCGHKLSX".toList(), where.discoveryListAdapter.mDatas.map { it.key })
        where.city_lrc.row(2)
        where.rc_sidebar.layout(0, 0, 30, 270)
        where.rc_sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 195f, 0))  // cell 19 of "#A..Z"
        // With the sidebar laid out 270 px tall for 27 cells, each cell is 10 px, so y = 195 falls
        // in cell 19, which is S; the popup shows that letter.
        assertEquals("S", where.rc_popup_bg.text.toString())
        where.city_lrc.layOut(100)
        // After a layout pass the first visible child is the S group, so the list jumped to the
        // slid letter.
        val top = where.city_lrc.getChildAt(0)
        assertEquals("S", top.text(R.id.city_name))
        where.rc_sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 195f, 0))
        // Lifting the finger hides the popup but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, where.rc_popup_bg.visibility)

        // every city of a group can be picked
        val search = launch(SearchActivity::class.java).get()
        // Each group row holds its own inner list; picking 深圳 there fills the search screen opened
        // just before and closes the picker.
        top.findViewById<AbsListView>(R.id.city_list).item("深圳").click()
        assertEquals("深圳", search.search_destination.text.toString())
        assertTrue(where.isFinishing)
    }
}
