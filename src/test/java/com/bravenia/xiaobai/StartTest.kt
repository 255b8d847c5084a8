/*
 * Launches MainActivity under the Drained rule and checks three things: the application object is
 * App, the bottom bar holds four tabs whose labels match four string resources in order, and the
 * first launch asks for both storage permissions in a single request.
 */
package com.bravenia.xiaobai

import android.Manifest
import android.widget.TextView
import com.bravenia.xiaobai.app.App
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val drained = Drained()

    @Test
    fun appStartsWithFourTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val main = launchMain().get()
        val res = main.resources
        assertEquals(4, main.main_bottom.tabCount)
        assertEquals(listOf(R.string.main_page, R.string.search, R.string.information, R.string.main_me).map { res.getString(it) },
                (0 until 4).map { main.main_bottom.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.bottom_tv).text.toString() })
    }

    @Test
    fun firstLaunchAsksForReadAndWriteStorageInOneRequest() {
        val main = launchMain().get()
        // The sequence ends at the first null, so it takes every start recorded so far and keeps
        // only the permission requests; two separate requests would give two entries and fail the
        // check below.
        val asked = generateSequence { shadowOf(main).nextStartedActivity }.filter { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }.toList()
        assertEquals(listOf(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                asked.map { it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList() })
    }
}
