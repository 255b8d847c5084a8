package com.bravenia.xiaobai.orders

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate

/** One call to the stand-in server, outside the app (for setting up members and orders). */
fun api(actOp: String, vararg kv: Pair<String, Any>): JsonObject {
    val (act, op) = actOp.split("/")
    val c = URL(stub.baseUrl() + "index.php?act=$act&op=$op").openConnection() as HttpURLConnection
    c.doOutput = true
    c.outputStream.write(kv.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
    return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
}

/** A number new in this JVM (kept where every test class sees it). */
fun nextSeq(): Long = ((System.getProperty("job11.seq")?.toLong() ?: (System.nanoTime() % 100000)) + 1).also { System.setProperty("job11.seq", "$it") }

/** A long-past day no other order of these tests uses (orders take their days, so each needs its own). */
fun pastDay(): String = day(-2000 - nextSeq())

/** A far day to come that no other order of these tests uses. */
fun laterDay(): String = day(1000 + nextSeq())

/** A new member with a complete profile (name and ID card); returns its mobile. */
fun newMember(name: String = "赵测试"): String {
    val mobile = "1370" + nextSeq().toString().padStart(7, '0')
    api("common/sendCode", "mobile" to mobile)
    val key = api("login/verificationCodeLogin", "mobile" to mobile, "mobilecode" to stub.lastCode(mobile))
            .getAsJsonObject("datas")["key"].asString
    api("member/editMember", "key" to key, "name" to name, "cardnumber" to "110101199001011234")
    return mobile
}

fun day(plus: Long): String = LocalDate.now().plusDays(plus).toString()

/** Places an order for the member (state 10) and returns its order_id. */
fun placeOrder(mobile: String, talentId: String, days: String): String =
        api("order/addOrder", "key" to stub.lastKey(mobile), "talent_id" to talentId, "select_time" to days)
                .getAsJsonObject("datas")["order_id"].asString

fun order(mobile: String, id: String): JsonObject =
        api("order/getOrderDetail", "key" to stub.lastKey(mobile), "id" to id).getAsJsonObject("datas").getAsJsonObject("order_info")

/** A tap as a finger makes it: pressed, then clicked. */
fun tap(v: View) {
    v.isPressed = true
    v.performClick()
    v.isPressed = false
    settle(100)
}

/** The day cell of the calendar grid for the date [d] (yyyy-MM-dd), paging to its month. */
fun dayCell(calendar: View, d: String): CheckBox {
    val title = calendar.findViewById<TextView>(R.id.widgetCalendar_txtTitle)
    val month = d.substring(0, 4) + "年" + d.substring(5, 7) + "月"
    while (title.text.toString() != month)
        calendar.findViewById<View>(if (title.text.toString() < month) R.id.widgetCalendar_imgNextMonth else R.id.widgetCalendar_imgForeMonth).performClick()
    settle(100)
    val grid = calendar.findViewById<GridView>(R.id.widgetCalendar_calendar)
    return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<CheckBox>(R.id.calendar_view_item_text) }
            .first { it.text.toString() == d.substring(8).trimStart('0') }
}

/** The shown view under [root] whose text is [text]. */
fun View.withText(text: String): View {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) runCatching { return getChildAt(i).withText(text) }
    throw NoSuchElementException(text)
}

fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

/** Alipay's notice that the order was paid, as the Alipay stand-in sends it when it answers paid. */
fun payOrder(mobile: String, id: String) = order(mobile, id).let {
    api("alipay_app/notify", "out_trade_no" to it["pay_sn"].asString, "total_amount" to it["order_amount"].asString, "trade_status" to "TRADE_SUCCESS")
}

/** The order screen as the order list opens it (or, with [from], as JoinActivity does), once loaded. */
fun openOrder(id: String, from: String? = null): OrderDetailActivity {
    val d = launch(OrderDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
            .putExtra("order_id", id).putExtra("comfrom", from)).get()
    waitUntil { d.findViewById<TextView>(R.id.order_num).text.isNotEmpty() }
    return d
}

/** An order of the member, paid and past its day: waiting for the buyer to confirm it complete (state 30). */
fun experiencedOrder(mobile: String, talentId: String): String = placeOrder(mobile, talentId, pastDay()).also { payOrder(mobile, it) }

/** An order the buyer has confirmed complete, waiting for its comment (state 35). */
fun finishedOrder(mobile: String, talentId: String): String =
        experiencedOrder(mobile, talentId).also { api("order/orderFinished", "key" to stub.lastKey(mobile), "order_id" to it) }

/** A small picture file on the device. */
fun picture(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
    outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}
