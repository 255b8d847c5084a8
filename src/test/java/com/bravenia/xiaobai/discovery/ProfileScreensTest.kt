/*
 * Opens the talent detail and goods detail screens directly with talentId and goodsId extras, then
 * checks what they load from `stub` and where their buttons lead. The talent test covers the play
 * count, the browse-only calendar and the profile page. It then tries following, first signed out
 * and then signed in as member 11. The goods test covers booking by day type: type 1 passes the
 * busy days to a calendar, while type 2 goes to joining once a login is done. The last test starts
 * both screens without ids and offline.
 */
package com.bravenia.xiaobai.discovery

import android.view.*
import android.webkit.WebView
import android.widget.*
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** The screens that nothing in the app starts (DetailSecond/Third) are opened with the extras their code reads. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    @get:org.junit.Rule val drained = Drained()

    @Test
    fun talentDetailLeadsToTheProfileAndFollows() {
        val detail = open(DetailSecondActivity::class.java, "talentId" to "1")
        // The shown name must match the stub's member record for talent 1.
        waitUntil { detail.text(R.id.talent_name) == name("1") }
        assertEquals("丽江古城深度游", detail.text(R.id.goods_name))
        // Play count read from the screen; clicking the video's second child must raise it by one.
        val plays = detail.text(R.id.talent_video_times).toInt()
        detail.findViewById<ViewGroup>(R.id.talent_video).getChildAt(1).performClick()
        waitUntil { detail.text(R.id.talent_video_times) == "${plays + 1}" }

        detail.click(R.id.button_check_date)
        val browse = detail.opened<OnlyBrowseCalendarSelectActivity>()
        // The browse calendar receives exactly talent 1's busy days.
        assertEquals(busyDays("1"), browse.getDateList())
        browse.findViewById<View>(R.id.return_result).performClick()
        assertTrue(browse.isFinishing)

        detail.click(R.id.user_avatar)
        val profile = detail.opened<UserHomeActivity>()
        waitUntil { profile.text(R.id.talent_name) == name("1") }
        // Sex and age are shown as 女, the stored talent_age and 岁.
        assertEquals("女 ${member("1")["talent_age"].asString}岁", profile.text(R.id.talent_sex))
        // The first evaluation slot shows the last evaluation stored for talent 1, so the newest
        // one comes first.
        assertEquals(rows("evaluates").last { it["talent_id"].asString == "1" }["content"].asString, profile.text(R.id.geval_content_1))
        // A second evaluation slot is visible as well.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.evaluate_2).visibility)
        profile.click(R.id.getallevaluate)
        assertEquals("1", profile.opened<CommentsDetailActivity>().talentId)

        // signed out: follow and advice ask for a login; share opens the share sheet
        detail.findViewById<View>(R.id.is_attention).performClick()
        // Following while signed out starts another screen; the intent is read next.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        // The started intent carries onlyfinsh set to true.
        assertTrue(detail.started().getBooleanExtra("onlyfinsh", false))
        detail.online_advisory(detail.window.decorView)  // the layout's onClick
        // Online advice also leads to the code login screen when signed out.
        assertEquals(LoginByCodeActivity::class.java, detail.startedClass())
        detail.click(R.id.detail_right)
        detail.opened<ShareUrlActivity>()

        signIn("13900000011")
        // Starts from a known state: member 11 does not follow talent 2.
        unfollow("11", "2")
        val other = open(DetailSecondActivity::class.java, "talentId" to "2")
        waitUntil { other.text(R.id.talent_name) == name("2") }
        // Talent 2's page hides the all-evaluations entry.
        assertEquals(View.GONE, other.findViewById<View>(R.id.allevaluate).visibility)
        other.findViewById<View>(R.id.is_attention).performClick()
        // Both the button text and the server state must change before the test goes on.
        waitUntil { other.text(R.id.is_attention) == other.getString(R.string.unfocous) && following("11", "2") }
        other.findViewById<View>(R.id.is_attention).performClick()
        val ask = ShadowDialog.getLatestDialog()
        // Unfollowing asks first, naming the talent in the dialog.
        assertEquals("确定不再关注${name("2")}吗？", ask.findViewById<TextView>(R.id.text_tv).text.toString())
        ask.findViewById<View>(R.id.confirm_tv).performClick()
        waitUntil { other.text(R.id.is_attention) == other.getString(R.string.focous) && !following("11", "2") }
    }

    @Test
    fun goodsDetailBooksByItsDayTypeAndShowsItsExperience() {
        val goods = open(DetailThirdActivity::class.java, "talentId" to "1", "goodsId" to "101")
        // Goods 101 is loaded with its name, its price with the ￥ sign and the talent's name.
        waitUntil { goods.text(R.id.goods_name) == "古城清晨摄影" }
        assertEquals("￥300", goods.text(R.id.goods_price))
        assertEquals(name("1"), goods.text(R.id.talent_name))
        goods.click(R.id.button_check_date)
        // Day type 1 starts CalendarSelectActivity carrying the goods id, the day type and talent
        // 1's busy days.
        val calendar = goods.started()
        assertEquals(CalendarSelectActivity::class.java.name, calendar.component!!.className)
        assertEquals("101", calendar.getStringExtra("goodsId"))
        assertEquals(1, calendar.getIntExtra("goods_daytype", 0))
        assertEquals(busyDays("1"), calendar.getStringArrayListExtra(CalendarSelectActivity.TALENT_TALENT_TIME))

        goods.click(R.id.check_detail_ll)
        val experience = goods.opened<ExperienceDetailActivity>()
        // The experience screen renders the goods' HTML content in its WebView.
        assertTrue(experience.findViewById<WebView>(R.id.experiencedetail_wb).html().contains("<p>六点在大水车集合，沿河拍摄至木府。</p>"))
        experience.click(R.id.tool_right)
        experience.opened<ShareUrlActivity>()
        goods.click(R.id.show_user_detail)
        assertEquals("1", goods.opened<UserHomeActivity>().talentId)
        // An empty content extra makes the experience screen finish at once.
        assertTrue(open(ExperienceDetailActivity::class.java, ExperienceDetailActivity.GOODS_CONTENT_DETAIL to "").isFinishing)

        // day type 2 books the day at once: login first, then straight to the joiners
        val dinner = open(DetailThirdActivity::class.java, "talentId" to "1", "goodsId" to "102")
        waitUntil { dinner.text(R.id.goods_name) == "纳西人家做客" }
        val book = dinner.findViewById<Button>(R.id.button_check_date)
        // For day type 2 the button reads subscribe.
        assertEquals(dinner.getString(R.string.subscribe), book.text.toString())
        book.click()
        // Signed out, booking goes to login first.
        assertEquals(LoginByCodeActivity::class.java, dinner.startedClass())
        signIn("13900000011")
        // Clicked again after signing in, it starts JoinActivity for today with goods 102 rather
        // than a calendar.
        book.performClick()
        val join = dinner.started()
        assertEquals(JoinActivity::class.java.name, join.component!!.className)
        assertEquals(LocalDate.now().toString(), join.getStringExtra(JoinActivity.DAYSTRING))
        assertEquals("102", join.getStringExtra(JoinActivity.GOODS_ID))
    }

    @Test
    fun detailScreensWithoutIdsCloseAndScrollWithoutTheirData() {
        // Without the id extras both screens finish on start.
        assertTrue(launch(DetailSecondActivity::class.java).get().isFinishing)
        assertTrue(launch(DetailThirdActivity::class.java).get().isFinishing)

        // Offline, the page gets no goods data; settle lets the failed request run out before the
        // page is touched.
        val goods = offline { open(DetailThirdActivity::class.java, "talentId" to "1", "goodsId" to "101").also { settle() } }
        val page = goods.findViewById<View>(R.id.scoller)
        val share = goods.findViewById<ImageView>(R.id.detail_right).drawable
        // A tap on the scroll view: down, then up at the same point 50 ms later.
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        page.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // One second of looper time lets the scroll handling replace the share icon's drawable.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotSame(share, goods.findViewById<ImageView>(R.id.detail_right).drawable)  // tinted for the top of the page
    }
}
