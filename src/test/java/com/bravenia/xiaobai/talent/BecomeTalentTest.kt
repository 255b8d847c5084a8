/*
 * Checks the talent application form. A valid submission from the me tab is stored by the server
 * and leads to a feedback screen, while invalid input is caught field by field before anything is
 * sent. The second test clears errors, types one case, submits and reads back the single error
 * shown, so each case must trip exactly one field.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.widget.Button
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BecomeTalentActivity
import com.bravenia.xiaobai.activity.BecomeTalentFeedbackActivity
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.type
import com.bravenia.xiaobai.waitUntil
import kotlinx.android.synthetic.main.activity_become_talent.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BecomeTalentTest {
    @get:Rule val drained = Drained()

    @Test
    fun applyFromMeTabThenReturn() {
        val (main, me) = meTab(signedIn = false)
        val form = tapTo(main, me.findViewById(R.id.becometalent), BecomeTalentActivity::class.java)
        form.name_edit.type("赵小白")
        form.mobile_edit.type("13700000013")
        // The spaces around the advantage text are typed on purpose; the stored content checked
        // below has none, so it is trimmed before sending.
        form.editadvantage_edit.type(" 熟悉大理的每条小巷 ")
        form.confirm_bt.performClick()
        waitUntil { form.isFinishing }
        assertTrue(records("applications").any {
            it["name"].asString == "赵小白" && it["mobile"].asString == "13700000013" && it["content"].asString == "熟悉大理的每条小巷"
        })
        // Once the form finishes, the feedback screen is the next started activity, and its only
        // button closes it.
        val done = next(form, BecomeTalentFeedbackActivity::class.java).get()
        texts(done.window.decorView).filterIsInstance<Button>().single().performClick()
        assertTrue(done.isFinishing)
    }

    @Test
    fun eachFieldIsCheckedInOrderBeforeSending() {
        val form = launch(BecomeTalentActivity::class.java).get()
        val sent = records("applications").size
        fun submit(name: String, mobile: String, advantage: String): String? {
            // The previous case's errors are cleared first; if a case shows two errors or none,
            // singleOrNull gives null and the comparison fails.
            listOf(form.name_edit, form.mobile_edit, form.editadvantage_edit).forEach { it.error = null }
            form.name_edit.type(name)
            form.mobile_edit.type(mobile)
            form.editadvantage_edit.type(advantage)
            form.confirm_bt.performClick()
            settle(300)
            return listOf(form.name_edit, form.mobile_edit, form.editadvantage_edit).mapNotNull { it.error?.toString() }.singleOrNull()
        }
        val name = form.getString(R.string.name_error)
        val phone = form.getString(R.string.error_phone)
        // The name is checked first: with a bad name, a bad mobile and an empty advantage, only
        // the name error shows.
        assertEquals(name, submit("张3", "1", ""))
        // A double space inside a name is rejected, while the single space in the next case
        // passes.
        assertEquals(name, submit("Tom  Lee", "13700000014", "导游"))
        // Ten digits fail, and so does an eleven-digit number starting with 12.
        assertEquals(phone, submit("Tom Lee", "1370000001", "导游"))
        assertEquals(phone, submit("张三", "12700000014", "导游"))
        // A blank advantage counts as empty.
        assertEquals(form.getString(R.string.advantage_tips), submit("张三", "13700000014", "   "))
        assertFalse(form.isFinishing)
        // No case reached the server, so the applications count is unchanged.
        assertEquals(sent, records("applications").size)
    }
}
