/*
 * Edits a talent's four profile rows from the me tab and checks both the screen and the server.
 * Age is typed into InfoChangeActivity, the zodiac is picked in ZodiacActivity, and both places
 * are picked in CitysActivity. Each child's result is handed back by giveBack. A new
 * InfoManagementActivity must show the same values, and the end of the test writes the first
 * values back through the server.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.view.View
import android.widget.EditText
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.CitysActivity
import com.bravenia.xiaobai.activity.InfoChangeActivity
import com.bravenia.xiaobai.activity.InfoManagementActivity
import com.bravenia.xiaobai.activity.ZodiacActivity
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.type
import com.bravenia.xiaobai.waitUntil
import kotlinx.android.synthetic.main.activity_infomanagement.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TalentInfoTest {
    @get:Rule val drained = Drained()

    private val talent = "13800000003"

    /**
     * The row order (age, zodiac, location, hometown) matches the order of the expected lists
     * below.
     */
    private fun rows(info: InfoManagementActivity) =
            listOf(info.info_age_tv, info.info_age_xz_tv, info.info_suozaidi_tv, info.info_guxiang_tv).map { it.text.toString() }

    /**
     * Taps province, city and district in turn in one list; the row then shows them joined with
     * "-", as in 广东省-深圳市-南山区.
     */
    private fun pickPlace(info: InfoManagementActivity, row: View, vararg names: String) {
        val citys = tapTo(info, row, CitysActivity::class.java)
        names.forEach { tapText(citys.findViewById(R.id.citys_lv), it) }
        giveBack(info, citys)
    }

    @Test
    fun editEachRowFromMeTabAndSeeItSaved() {
        signIn(talent)
        val (main, me) = meTab()
        val info = tapTo(main, me.findViewById(R.id.info_management), InfoManagementActivity::class.java)
        waitUntil { info.info_age_tv.text.isNotEmpty() }
        assertEquals(listOf("31", "天蝎座", "北京-北京-东城区", "北京-北京-西城区"), rows(info))

        val age = tapTo(info, info.info_age_rl, InfoChangeActivity::class.java)
        // A blank entry must not close the screen, while " 33 " does; the saved row reads "33", so
        // the value is trimmed.
        for (typed in listOf("   ", " 33 ")) {
            age.findViewById<EditText>(R.id.info_ed).type(typed)
            age.findViewById<View>(R.id.tool_right).performClick()
            settle(200)
            assertEquals(typed.isNotBlank(), age.isFinishing)
        }
        giveBack(info, age)
        val zodiac = tapTo(info, info.info_age_xz, ZodiacActivity::class.java)
        tapText(zodiac.findViewById(R.id.zodiac_lv), "双子座")
        giveBack(info, zodiac)
        pickPlace(info, info.info_suozaidi_rl, "广东省", "深圳市", "南山区")
        pickPlace(info, info.info_guxiang_rl, "云南省", "丽江市", "古城区")
        val saved = listOf("33", "双子座", "广东省-深圳市-南山区", "云南省-丽江市-古城区")
        assertEquals(saved, rows(info))

        // Waits until the server record holds the new hometown, so the fresh screen below reads
        // saved data rather than racing the save.
        waitUntil { member(talent)["talent_hometown"].asString == saved[3] }
        val again = launch(InfoManagementActivity::class.java).get()
        waitUntil { again.info_age_tv.text.isNotEmpty() }
        assertEquals(saved, rows(again))
        // Restores the four values the first assertion expects, so the next run starts from the
        // same data.
        call("talent", "editInfo", "key" to stub.lastKey(talent), "talent_age" to "31", "talent_constellation" to "天蝎座",
                "talent_location" to "北京-北京-东城区", "talent_hometown" to "北京-北京-西城区")
    }
}
