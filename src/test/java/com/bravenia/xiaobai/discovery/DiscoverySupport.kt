package com.bravenia.xiaobai.discovery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.*
import android.view.View.MeasureSpec.*
import android.webkit.WebView
import android.widget.*
import com.bravenia.xiaobai.*
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** A server table (the stand-in server's state, read under its lock). */
internal fun rows(table: String): List<JsonObject> = synchronized(stub) { table(table).map { it.asJsonObject } }

private fun table(name: String) = (StubServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(stub) as JsonObject)
        .run { getAsJsonArray(name) ?: JsonArray().also { add(name, it) } }

internal fun member(id: String) = rows("members").first { it["member_id"].asString == id }

internal fun name(id: String): String = member(id)["member_name"].asString

internal fun following(member: String, talent: String) = rows("attention").any { it["member_id"].asString == member && it["talent_id"].asString == talent }

internal fun unfollow(member: String, talent: String) = synchronized(stub) {
    table("attention").removeAll { it.asJsonObject["member_id"].asString == member && it.asJsonObject["talent_id"].asString == talent }
}

/** The talent's busy days as the server counts them (set by hand and booked). */
internal fun busyDays(id: String): List<String> = synchronized(stub) {
    val m = StubServer::class.java.getDeclaredMethod("busy", String::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }
    (m.invoke(stub, id, false) as JsonArray).map { it.asString }
}

/** Adds rows (JSON objects) to a server table for the time of [block] only, so other tests see the seed. */
internal fun <T> withRows(table: String, added: List<String>, block: () -> T): T {
    val objs = added.map { JsonParser.parseString(it) }
    synchronized(stub) { objs.forEach { table(table).add(it) } }
    try {
        return block()
    } finally {
        synchronized(stub) { objs.forEach { table(table).remove(it) } }
    }
}

internal fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>) =
        launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(Bundle().apply { extras.forEach { putString(it.first, it.second) } })).get()

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun View.click() {
    performClick()
    settle(100)
}

internal fun Activity.click(id: Int) = findViewById<View>(id).click()

/** The activity this one started, launched (checking its class). */
internal inline fun <reified T : Activity> Activity.opened(): T = next(this, T::class.java).get()

internal fun Activity.started() = shadowOf(this).nextStartedActivity!!

internal fun Activity.startedClass(): Class<*> = Class.forName(started().component!!.className)

internal fun WebView.html() = shadowOf(this).lastLoadDataWithBaseURL.data

/** A finger's tap: pressed while clicked, as the app's checkboxes tell taps from code by isPressed. */
internal fun View.tap() {
    isPressed = true
    performClick()
    isPressed = false
}

/** Lays the view out 1080 pixels wide and [h] high (0: as high as it needs). */
internal fun View.layOut(h: Int) {
    measure(makeMeasureSpec(1080, EXACTLY), if (h > 0) makeMeasureSpec(h, EXACTLY) else makeMeasureSpec(4000, AT_MOST))
    layout(0, 0, 1080, if (h > 0) h else measuredHeight)
}

/** The laid-out row of adapter position [pos], scrolled into view. */
internal fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    layOut(1920)
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Scrolls a paged list to its end, as a finger does to load the next page. */
internal fun RecyclerView.scrollToEnd() {
    row(adapter!!.itemCount - 3)
    scrollBy(0, 100000)
}

/** The child of a list or grid showing [text] (laying it out first if it has not been). */
internal fun AbsListView.item(text: String): View {
    if (childCount == 0) layOut(0)
    return (0 until childCount).map { getChildAt(it) }.first { (it as? TextView ?: (it as ViewGroup).getChildAt(0) as TextView).text.toString() == text }
}
