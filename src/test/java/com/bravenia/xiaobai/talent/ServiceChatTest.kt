/*
 * Drives the customer-service chat under Robolectric against the server behind stub.baseUrl(). A
 * buyer signs in and taps the chat entry on the me tab, on a talent's detail screen and on an
 * order screen, and each test checks which activity the tap starts. Without sign-in the taps lead
 * to the code login screen instead. With no active network the detail tap starts no chat and shows
 * the network-error toast. The last two tests feed a message into the chat SDK on a separate
 * thread and wait for the notification, once with an uploaded portrait and once with a portrait
 * that fails to load.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.DetailSecondActivity
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.activity.ServiceTalkActivity
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.bravenia.xiaobai.waitUntil
import com.google.gson.JsonParser
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ServiceChatTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()
    private val buyer = "13900000011"

    /** A talent's detail screen with 在线咨询 tapped. */
    private fun advisory(): DetailSecondActivity {
        // The button is looked up by its label among every TextView under the window, so first()
        // fails the test if no Button reads 在线咨询; settle(200) gives the click's work time to run
        // before the caller looks for the started activity.
        val detail = launch(DetailSecondActivity::class.java, Intent(app, DetailSecondActivity::class.java).putExtra(DetailSecondActivity.TALENT_ID, "1")).get()
        texts(detail.window.decorView).filterIsInstance<Button>().first { it.text == "在线咨询" }.performClick()
        settle(200)
        return detail
    }

    @Test
    fun meTabOpensTheServiceChatAfterSignIn() {
        signIn(buyer)
        val (main, me) = meTab()
        val chat = tapTo(main, me.findViewById(R.id.connect_customer_service), ServiceTalkActivity::class.java)
        // The toolbar shows R.string.server, while the title query parameter of the intent's data
        // URI carries R.string.service, so the two are checked against different strings.
        assertEquals(app.getString(R.string.server), text(chat, R.id.toolbar_title))
        assertEquals(app.getString(R.string.service), chat.intent.data!!.getQueryParameter("title"))
    }

    @Test
    fun detailAndOrderScreensOpenTheChatOnceConnected() {
        signIn(buyer)
        next(advisory(), ServiceTalkActivity::class.java)
        // the order's bottom bar offers 咨询 while in service (30) or done (35), and the chat on 确认订单 while paid (20)
        val order = records("orders").filter { it["buyer_id"].asString == "11" && it["state"].asInt in listOf(20, 30, 35) }.maxByOrNull { it["state"].asInt }!!
        // Maps the chosen state to the button that opens the chat, e.g. state 30 gives
        // R.id.order_consult.
        val button = mapOf(20 to R.id.order_confirm, 30 to R.id.order_consult, 35 to R.id.order_consult_comments)[order["state"].asInt]!!
        val screen = launch(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra(OrderDetailActivity.ORDER_ID, order["order_id"].asString)).get()
        // The button is only shown once the screen has loaded the order, so the tap waits until
        // isShown is true.
        waitUntil { screen.findViewById<View>(button).isShown }
        tapTo(screen, screen.findViewById(button), ServiceTalkActivity::class.java)
    }

    @Test
    fun withoutSignInOrNetworkNoChatOpens() {
        // With signedIn false, meTab does not wait for the tab to know its member.
        val (main, me) = meTab(signedIn = false)
        tapTo(main, me.findViewById(R.id.connect_customer_service), LoginByCodeActivity::class.java)
        // The login screen opened from the detail screen must carry onlyfinsh set to true.
        assertTrue(next(advisory(), LoginByCodeActivity::class.java).get().intent.getBooleanExtra("onlyfinsh", false))

        signIn(buyer)
        // A null active network makes the connectivity manager report that the device is offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val offline = advisory()
        assertEquals(app.getString(R.string.error_net), lastToast())
        // generateSequence drains the detail screen's started intents until it gets null, so any
        // chat start among them, not just the first, fails the check.
        assertTrue(generateSequence { shadowOf(offline).nextStartedActivity }.none { it.component?.className == ServiceTalkActivity::class.java.name })
    }

    @Test
    fun aMessageAfterTheChatClosesIsNotified() {
        signIn(buyer)
        val (main, me) = meTab()
        me.findViewById<View>(R.id.connect_customer_service).performClick()
        settle(200)
        // The chat activity is taken through pause, stop and destroy so that it is closed before
        // the message arrives.
        launch(ServiceTalkActivity::class.java, shadowOf(main).nextStartedActivity).pause().stop().destroy()
        // the sender's portrait, an image that the stand-in server holds
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("key", stub.lastKey(buyer))
                .addFormDataPart("file", "kf.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        // Uploads an 8×8 PNG as the buyer's avatar, so that the answer's avatar_url is a portrait
        // the notification can load.
        val answer = OkHttpClient().newCall(Request.Builder().url(stub.baseUrl() + "index.php?act=member&op=uploadAvator").post(upload).build()).execute()
        val portrait = JsonParser.parseString(answer.body()!!.string()).asJsonObject["datas"].asJsonObject["avatar_url"].asString
        // the chat SDK hands messages over on its own thread; showNotification waits there for the portrait
        Thread { RongIMClient.receive(Message(MessageContent(UserInfo("kf1", "小白客服", Uri.parse(portrait))))) }.start()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Allows up to 15000 ms, because the notification only appears once the portrait download
        // has finished.
        waitUntil(15000) { nm.allNotifications.isNotEmpty() }
        // single() also checks that exactly one notification was posted; the content view is
        // inflated into a FrameLayout so its texts can be read.
        val shown = nm.allNotifications.single().contentView.apply(app, FrameLayout(app))
        // The title is the sender's name from the UserInfo, and the text is a fixed line that does
        // not depend on the message.
        assertEquals(listOf("小白客服", "【有新的客服消息】"), listOf(R.id.notification_title, R.id.notification_text).map { shown.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aMessageWhosePortraitFailsToLoadIsStillNotified() {
        launchMain()
        // A portrait URL that is expected to fail to load; only the title is checked afterwards.
        Thread { RongIMClient.receive(Message(MessageContent(UserInfo("kf1", "小白客服", Uri.parse(stub.baseUrl() + "data/upload/none.png"))))) }.start()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil(15000) { nm.allNotifications.isNotEmpty() }
        val shown = nm.allNotifications.single().contentView.apply(app, FrameLayout(app))
        assertEquals("小白客服", shown.findViewById<TextView>(R.id.notification_title).text.toString())
    }
}
