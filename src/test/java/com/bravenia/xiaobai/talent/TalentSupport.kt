package com.bravenia.xiaobai.talent

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_main.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer
import java.net.URL
import java.net.URLEncoder

/** MainActivity (by default a new one) with the me tab tapped; when [signedIn], once the tab knows its member. */
internal fun meTab(signedIn: Boolean = true, started: ActivityController<MainActivity> = launchMain()): Pair<MainActivity, View> {
    val main = started.get()
    main.main_bottom.getTabAt(3)!!.customView!!.performClick()
    settle(300)
    val me = main.supportFragmentManager.fragments.filterIsInstance<ThirdFragment>().single()
    if (signedIn) waitUntil { !me.shouldToLogin }
    return main to me.view!!
}

/** Taps [view] of [from] and launches the activity of class [cls] that the tap started. */
internal fun <T : Activity> tapTo(from: Activity, view: View, cls: Class<T>): T {
    view.performClick()
    settle(200)
    return next(from, cls).get()
}

/** Hands the result that [child] finished with back to [parent], as Android does. */
internal fun giveBack(parent: Activity, child: Activity) {
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    settle(300)
}

internal fun texts(root: View): List<TextView> =
        if (root is TextView) listOf(root) else if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) } else listOf()

internal fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/** Taps the view under [root] showing [text] (as a row of its list when the list takes the taps). */
internal fun tapText(root: View, text: String) {
    var view: View = texts(root).first { it.text.toString() == text }
    if (root is ListView && root.onItemClickListener != null) {
        while (view.parent != root) view = view.parent as View
        root.performItemClick(view, root.firstVisiblePosition + root.indexOfChild(view), 0)
    } else view.performClick()
    settle(200)
}

/** The stand-in server's records under [name], read for checks. */
internal fun records(name: String): List<JsonObject> = synchronized(stub) {
    val db = StubServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(stub) as JsonObject
    db.getAsJsonArray(name)?.map { it.asJsonObject.deepCopy() } ?: listOf()
}

internal fun member(mobile: String) = records("members").first { it["member_mobile"].asString == mobile }

/** A request straight to the stand-in server, to set up or tidy what a test needs. */
internal fun call(act: String, op: String, vararg params: Pair<String, String>): String =
        URL(stub.baseUrl() + "index.php?act=$act&op=$op" + params.joinToString("") { "&${it.first}=" + URLEncoder.encode(it.second, "UTF-8") }).readText()

private var seq = (System.nanoTime() / 1000 % 90000000).toInt()

/** A new member with a name and an ID card, so that sign-in completes: its mobile. */
internal fun newMember(): String {
    val mobile = "135" + String.format("%08d", ++seq)
    call("common", "sendCode", "mobile" to mobile)
    val login = JsonParser.parseString(call("login", "verificationCodeLogin", "mobile" to mobile, "mobilecode" to stub.lastCode(mobile)))
    call("member", "editMember", "key" to login.asJsonObject["datas"].asJsonObject["key"].asString, "name" to "林白", "cardnumber" to "110101199001011234")
    return mobile
}
