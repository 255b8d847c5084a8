/*
 * Tests the talent's busy-day calendar, opened from the me tab: picking days and confirming them
 * to the server, clearing saved days, and the refusals that a stale key or a lost talent flag
 * bring. The dates used are 19 to 22 days ahead, so box may have to page forward one month to
 * reach a cell. Saved days come back disabled in the calendar. freeDays empties them on the server
 * after each test, so every test starts with no busy days.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CalendarSelectActivity
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.example.commonlibrary.utils.SPUtil
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @get:Rule val drained = Drained()

    private val talent = "13800000003"
    /**
     * These dates always fall in the current or the next month, the two months box can reach.
     */
    private val days = (19L..22L).map { LocalDate.now().plusDays(it).toString() }

    private fun busy() = member(talent)["busy"].asJsonArray.map { it.asString }

    /** 当期经营 on the me tab, as the talent taps it. */
    private fun openCalendar(main: Activity, me: View): CalendarSelectActivity {
        me.findViewById<View>(R.id.dangqi_management).performClick()
        // The tap starts the calendar only after a server answer, so the wait is for a started
        // activity.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        settle(300)
        return next(main, CalendarSelectActivity::class.java).get()
    }

    /** The cell of [day], paging forward to its month. */
    private fun box(cal: Activity, day: String): CheckBox {
        val grid = cal.findViewById<GridView>(R.id.widgetCalendar_calendar)
        repeat(2) {
            // Cells are matched by comparing the adapter item's string form with the ISO date.
            val at = (0 until grid.adapter.count).firstOrNull { grid.adapter.getItem(it).toString() == day }
            // The adapter index becomes a child index by subtracting the first visible position.
            if (at != null) return grid.getChildAt(at - grid.firstVisiblePosition).findViewById(R.id.calendar_view_item_text)
            cal.findViewById<View>(R.id.widgetCalendar_imgNextMonth).performClick()
            settle(200)
        }
        // Reached after two tries: the month shown, then the next one.
        throw AssertionError("no cell for $day")
    }

    private fun tap(box: CheckBox) {
        assertTrue(box.isEnabled)
        // The box is marked pressed around the click, as a real touch would leave it.
        box.isPressed = true
        box.performClick()
        box.isPressed = false
    }

    private fun confirm(cal: Activity) {
        cal.findViewById<View>(R.id.return_result).performClick()
        waitUntil { cal.isFinishing }
    }

    @After
    fun freeDays() {
        // Type 0 with an empty time_string clears the saved days; the second test saves days with
        // type 1, joined by an underscore.
        call("talent", "timeLineManage", "key" to stub.lastKey(talent), "time_string" to "", "type" to "0")
    }

    @Test
    fun pickDaysFromMeTabThenSeeThemBusy() {
        signIn(talent)
        val (main, me) = meTab()
        val cal = openCalendar(main, me)
        assertEquals(cal.getString(R.string.change_confirm), cal.findViewById<TextView>(R.id.return_result).text.toString())
        assertEquals(View.VISIBLE, cal.findViewById<View>(R.id.calendar_tips_ll).visibility)
        tap(box(cal, days[0]))
        tap(box(cal, days[1]))
        confirm(cal)
        assertEquals(days.take(2), busy())
        val again = openCalendar(main, me)
        // Saved days reopen disabled, while an unsaved day stays pickable.
        assertFalse(box(again, days[0]).isEnabled)
        assertFalse(box(again, days[1]).isEnabled)
        assertTrue(box(again, days[2]).isEnabled)
    }

    @Test
    fun clearFreesTheSavedDaysAndConfirmKeepsOnlyTheNewOnes() {
        signIn(talent)
        // Two days are saved on the server before the screen opens.
        call("talent", "timeLineManage", "key" to stub.lastKey(talent), "time_string" to days[0] + "_" + days[1], "type" to "1")
        val (main, me) = meTab()
        var cal = openCalendar(main, me)
        assertFalse(box(cal, days[0]).isEnabled)
        // Clearing frees the saved days on screen; confirming then replaces the server's list with
        // only the new pick.
        cal.findViewById<View>(R.id.calendar_clear_tips).performClick()
        waitUntil { box(cal, days[0]).isEnabled }
        assertTrue(box(cal, days[1]).isEnabled)
        tap(box(cal, days[2]))
        confirm(cal)
        assertEquals(listOf(days[2]), busy())

        // cleared with nothing picked: no saved day is left
        cal = openCalendar(main, me)
        cal.findViewById<View>(R.id.calendar_clear_tips).performClick()
        waitUntil { box(cal, days[2]).isEnabled }
        confirm(cal)
        assertEquals(listOf<String>(), busy())

        // a refused change is told, and the screen still closes
        cal = openCalendar(main, me)
        // A stale key stored after the screen opens makes the save refused; the screen still
        // finishes, and nothing is saved.
        SPUtil.put(cal, "key", "stale")
        tap(box(cal, days[3]))
        confirm(cal)
        assertEquals("请重新登录", lastToast())
        assertEquals(listOf<String>(), busy())
    }

    /** Sets on the server whether the talent still counts as one. */
    private fun setTalent(on: Boolean) = synchronized(stub) {
        // The stub's private db field is read by reflection and changed in place under the stub's
        // lock, so the server sees the talent flag change.
        val db = StubServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(stub) as JsonObject
        db.getAsJsonArray("members").map { it.asJsonObject }.first { it["member_mobile"].asString == talent }.addProperty("talent", on)
    }

    @Test
    fun aRefusedBusyTimeRequestIsToldAndOpensNoCalendar() {
        signIn(talent)
        val (main, me) = meTab()
        setTalent(false)
        try {
            me.findViewById<View>(R.id.dangqi_management).performClick()
            // The button is disabled while the request is out, so waiting for it to be enabled
            // with the refusal toast shows that the answer was handled.
            waitUntil { me.findViewById<View>(R.id.dangqi_management).isEnabled && lastToast() == "达人不存在" }
            // Every started intent is drained, and none of them may be the calendar.
            assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == CalendarSelectActivity::class.java.name })
        } finally {
            // The flag is restored even when an assertion fails, so later tests still have a
            // talent.
            setTalent(true)
        }
    }
}
