package com.bravenia.xiaobai.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.example.commonlibrary.utils.SPUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Asks the stand-in server directly (to set up state and to read it back). */
internal fun api(act: String, op: String, vararg params: Pair<String, String>): JsonObject {
    val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
    val request = Request.Builder().url(stub.baseUrl() + "index.php?act=$act&op=$op").post(body).build()
    OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
}

internal fun JsonObject.datas(): JsonObject = getAsJsonObject("datas")

private var seq = System.nanoTime() % 1000000

/** A mobile number no one has used in this run. */
internal fun freshMobile() = "137" + (++seq).toString().padStart(8, '0')

/** A member signed up on the server by code (so still without a name or ID card); returns its key. */
internal fun signUp(mobile: String, name: String? = null): String {
    api("common", "sendCode", "mobile" to mobile)
    val key = api("login", "verificationCodeLogin", "mobile" to mobile, "mobilecode" to stub.lastCode(mobile)).datas()["key"].asString
    if (name != null) api("member", "editMember", "key" to key, "name" to name, "cardnumber" to "110101199001011234")
    return key
}

/**
 * Signs in through the code-login screen (by default opened with "onlyfinsh"), like TestSupport's signIn, but
 * waits for the server's new code instead of any toast (a late answer to an earlier test may toast first).
 */
internal fun login(mobile: String, onlyfinsh: Boolean = true): LoginByCodeActivity {
    val old = stub.lastCode(mobile)
    val app = RuntimeEnvironment.getApplication()
    val a = launch(LoginByCodeActivity::class.java, Intent(app, LoginByCodeActivity::class.java).putExtra("onlyfinsh", onlyfinsh)).get()
    a.findViewById<EditText>(R.id.user_mobile).setText(mobile)
    a.tap(R.id.get_code)
    waitUntil { stub.lastCode(mobile) != old }
    a.findViewById<EditText>(R.id.user_verify).setText(stub.lastCode(mobile))
    a.tap(R.id.login_bt)
    waitUntil { SPUtil.getString(app, "key") == stub.lastKey(mobile) }
    return a
}

internal fun newMsgCount(key: String) = api("moments", "newMsg", "key" to key).datas().getAsJsonArray("msgList").size()

internal fun MainActivity.tab(tab: Int): View = main_bottom.getTabAt(tab)!!.customView!!

internal fun MainActivity.badge(tab: Int): TextView = tab(tab).findViewById(R.id.bottom_dot)

internal fun MainActivity.tapTab(tab: Int) {
    tab(tab).performClick()
    waitUntil { main_contanier.currentItem == tab }
}

/** Shows the me tab and lets its requests answer (they touch its view, which a later page switch removes). */
internal fun MainActivity.openMeTab(): ThirdFragment {
    tapTab(3)
    val me = supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().first()
    waitUntil { me.view!!.findViewById<ViewGroup>(R.id.third_contanier).childCount > 0 }
    settle(300)
    return me
}

internal fun started(from: Activity, cls: Class<*>) = shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it?.component?.className) }

/** Taken off both of Robolectric's lists. */
internal fun startedForResult(from: Activity) = shadowOf(from).nextStartedActivityForResult.also { shadowOf(from).nextStartedActivity }

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
