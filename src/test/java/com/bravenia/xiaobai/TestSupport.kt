package com.bravenia.xiaobai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.alipay.sdk.app.PayTask
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.MainActivity
import kotlinx.android.synthetic.main.activity_login_by_code.*
import com.umeng.message.PushAgent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import org.junit.Assert.assertTrue
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus
import server.StubServer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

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
    return Robolectric.buildActivity(cls, intent).also { launched += it }.setup().windowFocusChanged(true).also { settle(300) }
}

/** The next activity that the app started from [from], launched as Android would. */
fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertTrue("expected ${cls.simpleName}, got ${intent?.component}", intent?.component?.className == cls.name)
    return launch(cls, intent)
}

/** Runs [block] with the app pointed at a closed port of this machine, so that its requests fail as with no network. */
fun <T> offline(block: () -> T): T {
    val url = System.getProperty("xiaobai.base_url")
    System.setProperty("xiaobai.base_url", "http://127.0.0.1:9/mobile/")
    try { return block() } finally { System.setProperty("xiaobai.base_url", url) }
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

private val launched = mutableListOf<ActivityController<*>>()
private val running = AtomicInteger()

/**
 * Every test's rule. It starts signed out of the push and chat stand-ins, with Alipay answering unpaid and no sticky event kept from
 * earlier tests; at the end it lets the app's RxJava work
 * (HttpMethods' requests and their answers) finish, stops what still ticks (the login screen's 60-second countdown)
 * and destroys the screens the test launched, so that none of them, still on the event bus, lays out its views or
 * takes events while Robolectric sets up the next test.
 */
class Drained : TestWatcher() {
    override fun starting(d: Description) {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).aliases.clear()
        RongIMClient.getInstance().disconnect()
        PayTask.paid = false
        (EventBus::class.java.getDeclaredField("sticky").apply { isAccessible = true }.get(EventBus.getDefault()) as MutableMap<*, *>).clear()
        running.set(0)
        RxJavaPlugins.setScheduleHandler { r ->
            val done = AtomicBoolean()
            running.incrementAndGet()
            Runnable { try { r.run() } finally { if (done.compareAndSet(false, true)) running.decrementAndGet() } }
        }
    }

    override fun finished(d: Description) {
        runCatching { waitUntil { running.get() == 0 } }
        RxJavaPlugins.setScheduleHandler(null)
        Schedulers.shutdown()
        Schedulers.start()
        launched.reversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        launched.clear()
        settle(100)
    }
}
