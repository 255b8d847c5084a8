/*
 * Checks the share sheet and the reading pages reached from the me tab. Each share button is
 * clicked in turn, and the resulting toast must name its platform, since no client or network
 * answers the share. Tapping the blank area or cancel closes the sheet. The me tab's rows open
 * WebContentActivity with its HTML. The FAQ, refund help and about-us rows open their own screens,
 * whose title and content are checked.
 */
package com.bravenia.xiaobai.discovery

import android.view.*
import android.webkit.WebView
import android.widget.*
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import com.bravenia.xiaobai.fragment.ThirdFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_share_url.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareAndReadingTest {
    @get:org.junit.Rule val drained = Drained()

    @Test
    fun eachPlatformGetsTheLinkAndTheScreenReportsTheAnswer() {
        val share = launch(ShareUrlActivity::class.java).get()
        for ((button, platform) in listOf(share.share_wechat to "Wechat", share.share_wechatmoments to "WechatMoments",
                share.share_qq to "QQ", share.share_sinaweibo to "SinaWeibo")) {
            button.performClick()
            // The failure toast names the platform that was tried, which ties each button to its
            // own platform.
            waitUntil { lastToast() == "分享失败no $platform client or network" }
        }
        // Failed shares leave the sheet open.
        assertFalse(share.isFinishing)
        share.share_blank.performClick()
        assertTrue(share.isFinishing)
        assertTrue(launch(ShareUrlActivity::class.java).get().apply { share_cancle.performClick() }.isFinishing)
    }

    @Test
    fun theMeTabsRowsOpenTheirTexts() {
        val main = launchMain().get()
        main.main_bottom.getTabAt(3)!!.customView!!.performClick()
        val me = main.supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().first()
        val rows = me.view!!.findViewById<LinearLayout>(R.id.third_contanier)
        // The two rows are added only after the me tab's data arrives, so the test waits for them.
        waitUntil { rows.childCount == 2 }
        rows.getChildAt(0).click()
        val page = main.opened<WebContentActivity>()
        assertEquals("达人守则", page.text(R.id.toolbar_title))
        assertTrue(page.findViewById<WebView>(R.id.thirddetail_wb).html().contains("<p>达人须如实介绍自己的行程与服务，按时赴约。</p>"))

        // Each triple pairs a row id with the screen it opens and with the expected title and
        // content text, split at the slash.
        for ((row, cls, words) in listOf(Triple(R.id.faq, CommonProblemActivity::class.java, "常见问题/如何预约达人"),
                Triple(R.id.refund_help, RefundHelpActivity::class.java, "退款帮助/款项原路退回"), Triple(R.id.aboutus, AboutUsActivity::class.java, "关于我们/连接旅行者与当地达人"))) {
            me.view!!.findViewById<View>(row).click()
            val text = next(main, cls).get()
            waitUntil { text.text(R.id.toolbar_title) == words.substringBefore("/") }
            val content = text.findViewById<View>(R.id.content)
            // The content view is a WebView on some screens and a TextView on others, so either is
            // read.
            assertTrue(words.substringAfter("/") in ((content as? WebView)?.html() ?: (content as TextView).text))
        }
    }
}
