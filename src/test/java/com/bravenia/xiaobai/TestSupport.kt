package com.bravenia.xiaobai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.MainActivity
import kotlinx.android.synthetic.main.activity_login_by_code.*
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** The stand-in server, one per JVM; the app is pointed at it through xiaobai.base_url. */
val stub: StubServer by lazy { StubServer.shared().also { System.setProperty("xiaobai.base_url", it.baseUrl()) } }

/** Runs the main looper (where the app's network answers arrive) until [done] holds. */
fun waitUntil(ms: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Lets pending answers arrive for [ms] milliseconds. */
fun settle(ms: Long = 600) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Starts an activity the way Android does, focused, so BaseActivity runs initData. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): ActivityController<T> {
    stub
    return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).also { settle(300) }
}

/** The next activity that the app started from [from], launched as Android would. */
fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertTrue("expected ${cls.simpleName}, got ${intent?.component}", intent?.component?.className == cls.name)
    return launch(cls, intent)
}

fun EditText.type(text: String) = setText(text)

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Signs in through the app's own code-login screen (as the me tab opens it with "onlyfinsh"). */
fun signIn(mobile: String = "13800000002") {
    val login = launch(LoginByCodeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginByCodeActivity::class.java).putExtra("onlyfinsh", true)).get()
    login.user_mobile.type(mobile)
    val toasts = ShadowToast.shownToastCount()
    login.get_code.performClick()
    waitUntil { ShadowToast.shownToastCount() > toasts }
    login.user_verify.type(stub.lastCode(mobile))
    login.login_bt.performClick()
    waitUntil { login.isFinishing }
}

fun launchMain(): ActivityController<MainActivity> = launch(MainActivity::class.java)
