package com.bravenia.xiaobai.moments

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.fragment.DynamicFragment
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_main.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Duration

/** Set-up and checks through the stand-in server's own API (what other members and talents do meanwhile). */
object Api {
    private var seq = (System.nanoTime() / 1000 % 90000000).toInt()

    fun call(act: String, op: String, vararg kv: Pair<String, String>): JsonObject {
        val c = URL(stub.baseUrl() + "index.php?act=$act&op=$op").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { o -> o.write(kv.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    fun datas(act: String, op: String, vararg kv: Pair<String, String>): JsonObject = call(act, op, *kv).getAsJsonObject("datas")

    /** A new member (not a talent) with a name and an ID card: (mobile, key). */
    fun member(name: String): Pair<String, String> {
        val mobile = "137" + String.format("%08d", ++seq)
        call("common", "sendCode", "mobile" to mobile)
        val key = datas("login", "verificationCodeLogin", "mobile" to mobile, "mobilecode" to stub.lastCode(mobile))["key"].asString
        call("member", "editMember", "key" to key, "name" to name, "cardnumber" to "110101199001011234")
        return mobile to key
    }

    /** The key of talent 王雪 (13800000003), who posts the moments these tests work on. */
    fun talentKey(): String = datas("login", "index", "username" to TALENT, "password" to "123456")["key"].asString

    /** Posts a moment as the app does (its "%" escaped, then URL-encoded) and returns its id. */
    fun post(text: String): String {
        call("talent", "addMoments", "key" to talentKey(), "content" to URLEncoder.encode(text.replace("%", "%25"), "UTF-8"))
        return datas("moments", "getMomentsList", "page" to "1")["momentsList"].asJsonArray[0].asJsonObject["moments_id"].asString
    }

    /** The ids of the whole feed, newest first. */
    fun feed() = datas("moments", "getMomentsList", "page" to "1000")["momentsList"].asJsonArray.map { it.asJsonObject["moments_id"].asString }

    fun delete(id: String) = call("moments", "delMoments", "key" to talentKey(), "id" to id)

    /** The moment as its viewer with [key] sees it, or null once deleted. */
    fun moment(id: String, key: String = ""): JsonObject? = call("moments", "getMomentsInfo", "id" to id, "key" to key)
            .takeIf { it["result"].asString == "200" }?.getAsJsonObject("datas")?.getAsJsonObject("momentsInfo")

    fun praisers(id: String) = moment(id)!!["praise"].asJsonArray.map { it.asJsonObject["member_name"].asString }

    fun comments(id: String) = moment(id)!!["comments"].asJsonArray.map { URLDecoder.decode(it.asJsonObject["content"].asString, "UTF-8") }

    /** Comments as a member with [key]; returns the new comment's id. */
    fun comment(key: String, id: String, text: String): String =
            datas("moments", "addComment", "key" to key, "moments_id" to id, "type" to "1", "content" to URLEncoder.encode(text, "UTF-8"))
                    .getAsJsonObject("momentsInfo")["comments"].asJsonArray.last().asJsonObject["moments_comment_id"].asString

    fun reply(key: String, commentId: String, text: String) =
            call("moments", "replyComment", "key" to key, "moments_comment_id" to commentId, "content" to URLEncoder.encode(text, "UTF-8"))

    const val TALENT = "13800000003"
    const val TALENT_NAME = "王雪"
}

/** A tap with the finger down, as the app's checkboxes that act only on isPressed need. */
fun press(v: View) {
    v.isPressed = true
    v.performClick()
    v.isPressed = false
    settle(200)
}

fun click(v: View) {
    v.performClick()
    settle(200)
}

/** Runs the main looper's clock on by [ms], for the app's postDelayed steps. */
fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun tapTab(main: MainActivity, index: Int) = click(main.main_bottom.getTabAt(index)!!.customView!!)

/** Opens the search tab's moments page and waits for its first page. */
fun feed(main: MainActivity): DynamicFragment {
    tapTab(main, 1)
    var f: DynamicFragment? = null
    waitUntil {
        f = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<DynamicFragment>().firstOrNull()
        f?.hasFetchData == true && f!!.dynamicListAdapter.itemCount > 0
    }
    settle(300)
    return f!!
}

/** The row of the moment at list [index] of an IRecyclerView (its rows start after a refresh and a header row). */
fun RecyclerView.row(index: Int): View {
    scrollToPosition(index + 2)
    settle(100)
    return findViewHolderForAdapterPosition(index + 2)!!.itemView
}

/** The comment lines under a row's comment container, as "name: text" or "name回复 name: text". */
fun lines(container: ViewGroup) = (0 until container.childCount).map { container.getChildAt(it) }
        .associateBy { it.findViewById<TextView>(R.id.comment_tv).text.toString().replace(Regex("\\s+"), " ") }

fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

/** Confirms the app's delete popup (del_board). */
fun confirmDelete() = click(latestPopup()!!.contentView.findViewById(R.id.del_delete))
