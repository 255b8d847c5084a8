/*
 * Robolectric tests of booking a talent: the homepage's date check, the calendar picker, the
 * companion (join) screen and the confirmed order, each driven as a user would drive it. The
 * private extensions each work one screen: pick taps day cells and then return_result, addUser
 * fills and saves AddUserActivity, and confirmOrder presses next and confirms the agreement popup.
 * Competing orders and members are set up directly on the server through the fixture functions.
 * After the app confirms an order, the test reads it back with order() and checks what the app
 * sent.
 */
package com.bravenia.xiaobai.orders

import com.bravenia.xiaobai.Drained
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.AddUserActivity
import com.bravenia.xiaobai.activity.CalendarSelectActivity
import com.bravenia.xiaobai.activity.JoinActivity
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.waitUntil
import com.example.commonlibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_add_user.*
import kotlinx.android.synthetic.main.activity_calendar_select.*
import kotlinx.android.synthetic.main.activity_join.*
import kotlinx.android.synthetic.main.activity_myhomepag.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * With no days given, this only presses return_result, which one test uses to show that an
     * empty pick starts nothing; the settle lets the toast or activity start that the result
     * causes take place.
     */
    private fun CalendarSelectActivity.pick(vararg days: String) {
        days.forEach { tap(dayCell(calendar_view, it)) }
        calendar_view.findViewById<View>(R.id.return_result).performClick()
        settle(100)
    }

    /** Adds a companion through the footer, or edits one through its row's [edit] button. */
    private fun JoinActivity.addUser(name: String, age: String, phone: String, edit: View? = null): AddUserActivity {
        (edit ?: join_irc.withText("+添加出行人")).performClick()
        settle(100)
        // The click started AddUserActivity, and next() fetches that instance so its fields can be
        // filled before save is pressed.
        val add = next(this, AddUserActivity::class.java).get()
        add.user_name.setText(name)
        add.user_age.setText(age)
        add.user_phone.setText(phone)
        add.window.decorView.withText("保存").performClick()
        settle(100)
        // The screen is returned so callers can read its field errors or see whether it finished,
        // since a rejected entry leaves it open with an error set.
        return add
    }

    /**
     * This relies on the name's TextView having the row as its direct parent, which holds that
     * row's join_edit button.
     */
    private fun JoinActivity.editButton(name: String) = (join_irc.withText(name).parent as View).findViewById<View>(R.id.join_edit)

    /** join_next, then the agreement board's confirm. */
    private fun JoinActivity.confirmOrder() {
        // The current popup is noted first so that the wait below needs a newly shown popup and
        // cannot pass on one left from an earlier confirm.
        val before = shadowOf(app).latestPopupWindow
        window.decorView.withText("下一步").performClick()
        waitUntil { shadowOf(app).latestPopupWindow.let { it != before && it!!.isShowing } }
        // The agreement text is checked before confirming, so a popup other than the agreement
        // board fails here.
        assertTrue(latestPopup().findViewById<TextView>(R.id.agreement_content).text.contains("下单即表示"))
        latestPopup().findViewById<View>(R.id.confirm).performClick()
    }

    @Test
    fun bookTwoDaysWithACompanionFromTheTalentsHomepage() {
        val first = 1 + nextSeq() % 12 // short of ScheduleTest's days for this talent
        // Another member books day first+3 for talent 3, so this buyer's calendar must show that
        // day as busy. For example, with a seq of 25, first is 2, day 5 is busy and days 2 and 3
        // get picked.
        placeOrder(newMember(), "3", day(first + 3))
        val buyer = newMember()
        signIn(buyer)
        val home = launch(MyHomepagActivity::class.java, Intent(app, MyHomepagActivity::class.java).putExtra("talentId", "3")).get()
        // The homepage loads its talent asynchronously, and the date check is pressed only once
        // the price has arrived.
        waitUntil { home.talent_price.text.isNotEmpty() }
        home.button_check_date.performClick()
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val cal = next(home, CalendarSelectActivity::class.java).get()
        val busy = dayCell(cal.calendar_view, day(first + 3))
        assertFalse(busy.isEnabled)
        // A busy day is a disabled cell whose sibling calendar_enable marker is shown.
        assertTrue((busy.parent as View).findViewById<View>(R.id.calendar_enable).isShown)
        cal.pick(day(first), day(first + 1))
        val join = next(cal, JoinActivity::class.java).get()
        // Two days at a day price of 350 give 700.0, where the one-day test below shows 350.0.
        assertEquals("700.0", join.join_moeny.text.toString())
        // The count starts at one before any companion is added and goes up by one per saved
        // companion.
        assertEquals("出行人(1人)", join.joinnum.text.toString())
        assertTrue(join.addUser("钱小白", "9", "13912345678").isFinishing)
        assertEquals("出行人(2人)", join.joinnum.text.toString())
        join.confirmOrder()
        waitUntil { join.isFinishing }
        val detail = next(join, OrderDetailActivity::class.java).get()
        waitUntil { detail.findViewById<TextView>(R.id.order_num).text.isNotEmpty() }
        val o = order(buyer, detail.order_id)
        // State 10 is the state placeOrder documents for a newly placed order.
        assertEquals(10, o["order_state"].asInt)
        // The server keeps the picked days joined by one space, and order_joiner counts the buyer
        // plus the one companion.
        assertEquals("${day(first)} ${day(first + 1)}", o["order_time"].asString)
        assertEquals("2", o["order_joiner"].asString)
        assertEquals("700.00", detail.findViewById<TextView>(R.id.order_amount).text.toString())
        assertEquals("确认订单", detail.findViewById<TextView>(R.id.order_title).text.toString())
    }

    /** The calendar as the homepage's check dates opens it, for talent 3 with these busy days. */
    private fun calendar(vararg busy: String) = launch(CalendarSelectActivity::class.java,
            Intent(app, CalendarSelectActivity::class.java).putExtra("talentId", "3").putExtra("goods_daytype", 3).putExtra("talent_prices", "350")
                    .putExtra("talent_limit_peopel", 6).putExtra(CalendarSelectActivity.TALENT_TALENT_TIME, arrayListOf(*busy))).get()

    @Test
    fun daysMustBeOneOrTwoInARowAndASignedOutUserLogsInFirst() {
        // No one has signed in yet in this test, so picking a day sends the user to
        // LoginByCodeActivity instead of the join screen.
        calendar().pick(day(1))
        assertEquals(LoginByCodeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        signIn(newMember())
        // Day 3 arrives as a busy day through TALENT_TALENT_TIME and must come out disabled.
        val cal = calendar(day(3))
        assertFalse(dayCell(cal.calendar_view, day(3)).isEnabled)
        cal.pick()
        assertEquals(null, shadowOf(cal).nextStartedActivity)
        // Days 1 and 4 are not consecutive, so the pick is refused with a toast and no screen
        // opens.
        cal.pick(day(1), day(4))
        assertEquals("预约两天必须连续哦", lastToast())
        assertEquals(null, shadowOf(cal).nextStartedActivity)
        // Tapping both days again clears them, so that the next pick holds day 2 alone.
        tap(dayCell(cal.calendar_view, day(1)))
        tap(dayCell(cal.calendar_view, day(4)))
        cal.pick(day(2))
        val join = next(cal, JoinActivity::class.java).get()
        // A single day is passed on as it stands and priced once.
        assertEquals(day(2), join.dayString)
        assertEquals("350.0", join.join_moeny.text.toString())
    }

    @Test
    fun aThirdDayReplacesTheSecondAndAReusedCellShowsItsOwnDay() {
        val cal = calendar()
        // returnResult is called directly with a throwaway CheckBox for three days in turn; the
        // third replaces the second, so the list keeps days 1 and 3.
        listOf(day(1), day(2), day(3)).forEach { cal.returnResult(true, CheckBox(cal), it) }
        assertEquals(listOf(day(1), day(3)), cal.dayStringList)
        // The list is cleared so that the tap below starts from an empty selection.
        cal.dayStringList.clear()

        val picked = dayCell(cal.calendar_view, day(1))
        tap(picked)
        val grid = cal.calendar_view.findViewById<GridView>(R.id.widgetCalendar_calendar)
        // This finds the first adapter position whose item is a date other than day 1 and whose
        // cell on screen is enabled. Empty items are treated as padding.
        val free = (0 until grid.adapter.count).first { at ->
            grid.adapter.getItem(at).toString().let { it.isNotEmpty() && it != day(1) } &&
                    grid.getChildAt(at - grid.firstVisiblePosition)?.findViewById<CheckBox>(R.id.calendar_view_item_text)?.isEnabled == true
        }
        // the grid hands a free day a cell it used before, as it does while scrolling: a padding cell, then the picked day's
        fun reuse(cell: View) = grid.adapter.getView(free, cell, grid).findViewById<CheckBox>(R.id.calendar_view_item_text)
        // The last adapter position's cell, recycled for the free day, must come back enabled.
        assertTrue(reuse(grid.adapter.getView(grid.adapter.count - 1, null, grid)).isEnabled)
        // The picked day's cell, recycled for the free day, must not keep its checked state.
        assertFalse(reuse(picked.parent as View).isChecked)
        // Recycling cells must leave the selection unchanged.
        assertEquals(listOf(day(1)), cal.dayStringList)
    }

    /**
     * This opens the join screen directly, as the calendar would, for talent 3 at 350 a day with
     * the given people limit.
     */
    private fun join(limit: Int, days: String = day(1)) = launch(JoinActivity::class.java, Intent(app, JoinActivity::class.java)
            .putExtra("dayString", days).putExtra("talent_id", "3").putExtra("talent_prices", "350").putExtra("talent_limit_peopel", limit)).get()

    @Test
    fun companionsAreCheckedAddedEditedAndDeletedUpToTheLimit() {
        signIn(newMember())
        val join = join(3)
        val res = join.resources
        // A doubled space in the name, an empty age and a seven-digit phone are each rejected,
        // with that field's error string.
        assertEquals(res.getString(R.string.name_error), join.addUser("Tom  Lee", "30", "13912345678").user_name.error)
        assertEquals(res.getString(R.string.error_age), join.addUser("Tom Lee", "", "13912345678").user_age.error)
        assertEquals(res.getString(R.string.error_phone), join.addUser("汤姆", "30", "1391234").user_phone.error)
        // The rejected entries added nobody, so the count still shows only the buyer.
        assertEquals("出行人(1人)", join.joinnum.text.toString())
        join.addUser("Tom Lee", "30", "13912345678")
        join.addUser("Tom Lee", "30", "13912345678")
        // Saving the same person a second time is refused with add_again.
        assertEquals(res.getString(R.string.add_again), lastToast())
        join.addUser("李四", "40", "13912345679")
        assertEquals("出行人(3人)", join.joinnum.text.toString())
        join.join_irc.withText("+添加出行人").performClick()
        settle(100)
        // With the buyer and two companions the limit of 3 is reached, so the footer shows the
        // limit toast instead of opening AddUserActivity.
        assertEquals("限制人数3人", lastToast())
        assertEquals(null, shadowOf(join).nextStartedActivity)

        // Opened from a row's edit button, AddUserActivity shows add_delete. Saving replaces that
        // companion where it stands, so the edited name stays first.
        assertTrue(join.addUser("Tom Leeds", "31", "13912345678", join.editButton("Tom Lee")).add_delete.isShown)
        assertEquals(listOf("Tom Leeds", "李四"), join.joinListAdapter.mDatas.map { it.memberName })
        // Editing a companion into a duplicate of another is refused too, and the later list shows
        // the old entry kept.
        join.addUser("李四", "40", "13912345679", join.editButton("Tom Leeds"))
        assertEquals(res.getString(R.string.add_again), lastToast())
        join.editButton("李四").performClick()
        settle(100)
        // Deleting through the edit screen removes that companion and lowers the count.
        next(join, AddUserActivity::class.java).get().add_delete.performClick()
        settle(100)
        assertEquals(listOf("Tom Leeds"), join.joinListAdapter.mDatas.map { it.memberName })
        assertEquals("出行人(2人)", join.joinnum.text.toString())
    }

    @Test
    fun theServerRefusesBookedDaysAndSignedOutOrders() {
        val taken = laterDay()
        // Another member books the day first, so this member's order for the same day must be
        // refused.
        placeOrder(newMember(), "3", taken)
        signIn(newMember())
        val join = join(0, taken)
        join.confirmOrder()
        // The refusal toast names the taken day, and the join screen stays open.
        waitUntil { lastToast() == taken + "已被预约" }
        assertFalse(join.isFinishing)
        // the refused order leaves the companions as they were
        assertEquals(0, join.joinListAdapter.size)
        join.addUser("钱小白", "9", "13912345678")
        // The buyer plus the one companion added after the refusal make two.
        assertEquals("出行人(2人)", join.joinnum.text.toString())

        // Blanking the stored key means the next order goes out without a signed-in key, and the
        // app answers by opening LoginByCodeActivity.
        SPUtil.put(app, "key", "")
        val out = join(0, laterDay())
        out.confirmOrder()
        waitUntil { shadowOf(out).peekNextStartedActivity() != null }
        assertEquals(LoginByCodeActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
    }
}
