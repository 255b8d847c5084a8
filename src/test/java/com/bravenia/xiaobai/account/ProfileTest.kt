/*
 * Checks the profile screen CompleteUserDataActivity, the settings screen PersonSettingActivity
 * and logging out, each against the server. Each test signs a member up and in through Account's
 * helpers and opens a screen with launch or next. It then types into the fields, commits and waits
 * for the screen to finish. Last, it reads the result back from the stored preferences, the push
 * aliases, the chat connection and the server's memberInfo.
 */
package com.bravenia.xiaobai.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.activity.*
import com.example.commonlibrary.utils.SPUtil
import com.umeng.message.PushAgent
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import kotlinx.android.synthetic.main.activity_completeuserdata.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()
    private fun sp(key: String) = SPUtil.getString(app, key)
    /**
     * Gets the memberInfo answer for a key, by default the key the app has stored; info narrows
     * that answer to member_info.
     */
    private fun member(key: String = sp("key")) = api("member", "memberInfo", "key" to key)
    private fun info(key: String = sp("key")) = member(key).datas().getAsJsonObject("member_info")

    /** A member with a name and ID card, signed in through the app; returns its mobile. */
    private fun signedInMember(name: String) = freshMobile().also { signUp(it, name); login(it) }

    /**
     * member_id is filled once the screen has loaded the member, so every test works on a loaded
     * screen.
     */
    private fun edit(intent: Intent = Intent(app, CompleteUserDataActivity::class.java).putExtra("onlyfinsh", true)) =
            launch(CompleteUserDataActivity::class.java, intent).get().also { c -> waitUntil { c.member_id.isNotEmpty() } }

    private fun CompleteUserDataActivity.commit() {
        commit_info.performClick()
        settle(100)
    }

    @Test
    fun newAccountCompletesItsProfileThenMainOpens() {
        val mobile = freshMobile()
        // Signing in a new mobile without onlyfinsh leads on to CompleteUserDataActivity, which
        // shows that mobile as its phone hint.
        val c = next(login(mobile, false), CompleteUserDataActivity::class.java).get()
        assertEquals(mobile, c.user_phone.hint.toString())
        val token = sp("iorongtoken")
        c.user_name.type("Ann  Lee")
        c.commit()
        // A name with a double space is refused with name_error; the same name with one space
        // passes.
        assertEquals(c.getString(R.string.name_error), c.user_name.error?.toString())
        c.user_name.type("Ann Lee")
        c.user_id_card.type("110101199001011234")
        c.commit()
        waitUntil { c.isFinishing }
        assertEquals(token, sp("iorongtoken"))
        // A first profile ends by starting MainActivity, unlike the edit from settings below,
        // which starts nothing.
        started(c, MainActivity::class.java)
        assertEquals(listOf("Ann Lee", "110101199001011234"), listOf(info()["member_name"].asString, info()["member_idcard"].asString))
    }

    @Test
    fun editingChecksNameAndIdCardUnlessATalent() {
        val mobile = signedInMember("王小明")
        // Cleared so that the check after saving sees only the alias the save itself sets.
        PushAgent.getInstance(app).aliases.clear()
        val settings = launch(PersonSettingActivity::class.java).get()
        settings.tap(R.id.change_idcard)
        val request = startedForResult(settings)
        // The settings screen opens the profile for a result with request code 222, and edit
        // launches it with that same intent.
        assertEquals(222, request.requestCode)
        val c = edit(request.intent)
        assertEquals("王小明", c.user_name.text.toString())
        assertEquals("110101199001011234", c.user_id_card.text.toString())
        assertEquals("$mobile（不可修改）", c.user_phone.hint.toString())
        c.user_name.type("王a")
        c.commit()
        assertEquals(c.getString(R.string.name_error), c.user_name.error?.toString())
        c.user_name.type("王大明")
        for (id in listOf("", "1101011990010112", "1101011990010112345")) {
            c.user_id_card.type(id)
            // The error is reset before each commit, so each ID must raise it afresh: empty, 16
            // digits and 19 digits are all refused, while 15 digits pass below.
            c.user_id_card.error = null
            c.commit()
            assertEquals(c.getString(R.string.id_card_error), c.user_id_card.error?.toString())
        }
        c.user_id_card.type("110101900101123")
        c.commit()
        waitUntil { c.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
        assertNull(shadowOf(c).nextStartedActivity)
        // Saving sets exactly one push alias, under member, to the member's id.
        assertEquals(mapOf("member" to c.member_id), PushAgent.getInstance(app).aliases)
        assertEquals(listOf("王大明", "110101900101123"), listOf(info()["member_name"].asString, info()["member_idcard"].asString))

        // a talent has no ID card to give
        login("13800000002")
        val t = edit()
        // For this account the ID card field and its tip are hidden, and a commit with no ID card
        // still ends with RESULT_OK.
        assertEquals(listOf(View.GONE, View.GONE), listOf(t.user_id_card.visibility, t.user_id_card_tip.visibility))
        t.commit()
        waitUntil { t.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(t).resultCode)
    }

    @Test
    fun avatarIsPickedCompressedAndUploaded() {
        signedInMember("Kim")
        val c = edit()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        c.user_avater.performClick()
        val pick = startedForResult(c)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        assertEquals("image/*", pick.intent.type)

        val random = Random(1)
        val photo = File(app.filesDir, "photo.png")
        val bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        // Seeded noise with every pixel made opaque barely compresses as PNG, so the 1000×800 file
        // is large and the size check below can show that the app shrank it.
        bitmap.setPixels(IntArray(1000 * 800) { random.nextInt() or (0xFF shl 24) }, 0, 1000, 0, 0, 1000, 800)
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the picked file as the picker's answer to that same request.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Upload and compression can be slow, so this waits up to 20 seconds for the stored avatar
        // to become a server upload path.
        waitUntil(20000) { sp("member_avatar").contains("/data/upload/") }
        val url = sp("member_avatar")
        val uploaded = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }
        assertTrue(uploaded.isNotEmpty() && uploaded.size < photo.length())
        c.commit()
        waitUntil { c.isFinishing }
        // Committing saves the uploaded URL on the server as the member's avatar.
        assertEquals(url, info()["member_avatar"].asString)
    }

    @Test
    fun settingsShowTheProfileAndLogOutClearsEverything() {
        val mobile = signedInMember("Cy")
        val key = sp("key")
        val main = launchMain().get()
        val me = main.openMeTab()
        me.view!!.findViewById<View>(R.id.editprofile).performClick()
        val settings = next(main, PersonSettingActivity::class.java).get()
        assertEquals(listOf(settings.getString(R.string.person_settings), mobile, "Cy", "110101199001011234"),
                listOf(R.id.toolbar_title, R.id.usermobiletext, R.id.user_name_text, R.id.useridcardtext).map { settings.text(it) })
        assertEquals("member", PushAgent.getInstance(app).aliases.keys.single())
        // resetting the password from here targets the stored mobile
        settings.tap(R.id.change_password)
        val reset = next(settings, ForgetPSWActivity::class.java).get()
        assertEquals(mobile, reset.text(R.id.user_mobile))
        // The reset screen has the stored mobile filled in and locked.
        assertFalse(reset.findViewById<View>(R.id.user_mobile).isEnabled)

        settings.tap(R.id.login_out_button)
        val asked = ShadowDialog.getLatestDialog()
        assertTrue(asked.isShowing)
        asked.findViewById<View>(R.id.cancle_tv).performClick()
        assertFalse(asked.isShowing)
        settings.tap(R.id.login_out_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        waitUntil { settings.isFinishing }
        // After confirming, the server's memberInfo answer for the old key carries result -100.
        assertEquals("-100", member(key)["result"].asString)
        // The key, user id, name and chat token are all emptied, the push aliases are cleared, the
        // chat is disconnected and the login screen is started.
        assertEquals(listOf("", "", "", ""), listOf("key", "user_id", "member_name", "iorongtoken").map { sp(it) })
        assertTrue(PushAgent.getInstance(app).aliases.isEmpty())
        assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getInstance().currentConnectionStatus)
        started(settings, LoginByCodeActivity::class.java)
        // the me tab hears of it and is signed out again
        waitUntil { me.shouldToLogin }
        assertEquals("", me.view!!.findViewById<android.widget.TextView>(R.id.user_name_text).text.toString())
    }

    @Test
    fun logOutOfAKeyTheServerAlreadyDroppedStillClears() {
        signedInMember("Dee")
        // The server logs the key out before the app tries, and the app's logout must still clear
        // the stored key and open the login screen.
        api("member", "logout", "key" to sp("key"))
        val settings = launch(PersonSettingActivity::class.java).get()
        settings.tap(R.id.login_out_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        waitUntil { settings.isFinishing }
        assertEquals("", sp("key"))
        started(settings, LoginByCodeActivity::class.java)
    }
}
