/*
 * Drives MainActivity's me tab signed out, as a member and as a talent, tapping its rows and
 * checking which screen each one starts and with which extras. Server state is set up and read
 * back directly through api, signUp and login. Then openMeTab launches MainActivity and shows the
 * tab, and open and tapsNothing read what the tab started from MainActivity's queue. The last test
 * destroys the screen before its requests answer and checks that ThirdFragment's inner classes
 * raise no errors.
 */
package com.bravenia.xiaobai.account

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.R.id.*
import com.bravenia.xiaobai.activity.*
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var me: ThirdFragment

    private fun openMeTab(signedIn: Boolean) {
        main = launchMain().get()
        me = main.openMeTab()
        // Waits until the fragment drops shouldToLogin, so it has taken in the stored sign-in
        // before any row is tapped.
        if (signedIn) waitUntil { !me.shouldToLogin }
        // Empties the queue so that open and tapsNothing see only starts caused by their own taps.
        while (shadowOf(main).nextStartedActivity != null) Unit // MainActivity's permission requests
    }

    private fun row(id: Int): View = me.view!!.findViewById(id)

    private fun visibility(vararg ids: Int) = ids.map { row(it).visibility }

    /** Taps the row and checks the screen it opens. */
    private fun open(id: Int, cls: Class<*>): Intent {
        row(id).performClick()
        // The looper runs until a start is queued, so a row that starts its screen only after a
        // network answer is caught too; started then checks the class and takes the start off the
        // queue.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        return started(main, cls)
    }

    private fun tapsNothing(vararg ids: Int) {
        ids.forEach { row(it).performClick() }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun signedOutEveryGuardedRowOpensTheLoginScreen() {
        openMeTab(false)
        for (id in listOf(useravatarimage, editprofile, myattention, order_information, order_information_talent, financial_management,
                info_management, connect_customer_service, comments_management, my_dynamic_ll, dangqi_management)) {
            open(id, LoginByCodeActivity::class.java)
        }
        // Signed out, the homepage row starts nothing, while the four rows after it open their
        // screens without asking for a login.
        tapsNothing(my_homepage_ll)
        open(becometalent, BecomeTalentActivity::class.java)
        open(faq, CommonProblemActivity::class.java)
        open(refund_help, RefundHelpActivity::class.java)
        open(aboutus, AboutUsActivity::class.java)
    }

    @Test
    fun signedInMemberSeesItsProfileAndEveryRowOpensItsScreen() {
        val mobile = freshMobile()
        signUp(mobile, "Eve")
        login(mobile)
        openMeTab(true)
        assertEquals("Eve", (row(user_name_text) as TextView).text.toString())
        assertEquals("110101199001011234", SPUtil.getString(app, "member_idcard"))
        // For a plain member the talent block is hidden, while the order and attention rows show.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), visibility(talent_container, order_information, myattention))
        // A fresh member has no new messages, so its dot stays invisible.
        assertEquals(View.INVISIBLE, row(my_dynamic_dot).visibility)

        tapsNothing(useravatarimage, my_homepage_ll)
        open(editprofile, PersonSettingActivity::class.java)
        open(myattention, MyAttentionActivity::class.java)
        open(order_information, OrderInformationactivity::class.java)
        // The dynamics screen gets the stored user_id as its talentId.
        assertEquals(SPUtil.getString(app, "user_id"), open(my_dynamic_ll, MyOurDynamicActivity::class.java).getStringExtra("talentId"))
        row(connect_customer_service).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("rong://${app.packageName}/conversation/customer_service", chat.data.toString().substringBefore('?'))

        // the server's "more" rows, each opening its content
        val personal = api("common", "getPersonal").getAsJsonArray("datas").map { it.asJsonObject }
        val more = row(third_contanier) as ViewGroup
        // The rows are built from the server's getPersonal list, one TextView per entry in the
        // same order; the tap below needs at least two entries.
        assertEquals(personal.map { it["title"].asString }, (0 until more.childCount).map { (more.getChildAt(it) as TextView).text.toString() })
        more.getChildAt(1).performClick()
        val web = started(main, WebContentActivity::class.java)
        assertEquals(personal[1]["content"].asString, web.getStringExtra("content"))
        assertEquals(personal[1]["title"].asString, launch(WebContentActivity::class.java, web).get().text(toolbar_title))
    }

    @Test
    fun talentSeesTalentRowsAndItsNewMessageCount() {
        // A fresh member comments on moment 501 so that the talent signed in next has a new
        // message, which count > 0 confirms.
        api("moments", "addComment", "key" to signUp(freshMobile()), "moments_id" to "501", "content" to "hi")
        login("13800000001")
        val count = newMsgCount(SPUtil.getString(app, "key"))
        assertTrue(count > 0)
        openMeTab(true)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), visibility(talent_container, order_information, myattention))
        val dot = row(my_dynamic_dot) as TextView
        // The dot is filled from a request, so the test waits for it; the same count then shows on
        // the badge of tab 3.
        waitUntil { dot.text.toString() == "$count" }
        assertEquals(View.VISIBLE, dot.visibility)
        assertEquals("$count", main.badge(3).text.toString())

        // This talent's id on the server is 1, and the homepage and comments rows both pass it on
        // as talentId.
        assertEquals("1", open(my_homepage_ll, MyHomepagActivity::class.java).getStringExtra("talentId"))
        assertEquals("1", open(comments_management, CommentsDetailActivity::class.java).getStringExtra("talentId"))
        open(order_information_talent, OrderInformationactivity::class.java)
        open(financial_management, FinancialManagementActivity::class.java)
        open(info_management, InfoManagementActivity::class.java)
        val calendar = open(dangqi_management, CalendarSelectActivity::class.java)
        assertEquals(listOf("dangqi_management", "1"), listOf(calendar.getStringExtra("intent"), calendar.getStringExtra("talentId")))
        val busy = api("common", "getBusyTime", "talent_id" to "1").datas().getAsJsonArray("talent_time").map { it.asString }
        // The calendar receives the talent's busy times as a serializable extra, equal to the list
        // getBusyTime returns.
        assertEquals(busy, calendar.getSerializableExtra(CalendarSelectActivity.TALENT_TALENT_TIME))

        open(my_dynamic_ll, MyOurDynamicActivity::class.java)
        // Opening the dynamics screen clears both the row's dot and the tab badge.
        assertEquals(View.INVISIBLE, dot.visibility)
        assertEquals(View.INVISIBLE, main.badge(3).visibility)
    }

    @Test
    fun leavingBeforeItsAnswersComeCrashesNothing() {
        signIn()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val started = launchMain()
            // Switching the pager straight to item 3 makes the fragment start fetching, which
            // hasFetchData confirms before the screen is destroyed.
            started.get().findViewById<ViewPager>(main_contanier).currentItem = 3
            assertTrue(started.get().supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().single().hasFetchData)
            started.pause().stop().destroy()
            // Gives the answers 1.5 seconds to arrive at a screen that is already destroyed.
            settle(1500)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
        // Only errors with a stack frame in one of ThirdFragment's nested or anonymous classes
        // count; errors from anywhere else are ignored.
        assertEquals(listOf<Throwable>(), errors.filter { e -> e.stackTrace.any { it.className.startsWith(ThirdFragment::class.java.name + "$") } })
    }
}
