/*
 * Walks the code login, password login and password reset screens under Robolectric. It checks
 * what each leaves in the SPUtil preferences, the push aliases and the RongIM connection. Codes
 * and keys are read back from stub's lastCode and lastKey rather than written into the tests. The
 * "onlyfinsh" extra decides the exit: with true the screen finishes with RESULT_OK to its caller,
 * and otherwise it starts MainActivity. Accounts without a name are sent to
 * CompleteUserDataActivity with request code 112 instead.
 */
package com.bravenia.xiaobai.account

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.bravenia.xiaobai.*
import com.bravenia.xiaobai.R.id.*
import com.bravenia.xiaobai.activity.*
import com.example.commonlibrary.utils.SPUtil
import com.umeng.message.PushAgent
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val drained = Drained()

    private val app = RuntimeEnvironment.getApplication()
    private fun sp(key: String) = SPUtil.getString(app, key)

    private fun Activity.fill(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /**
     * Counts the toasts before the tap and waits for the count to grow, so a toast left from an
     * earlier step is never returned as this tap's answer.
     */
    private fun Activity.tapForToast(id: Int): String? {
        val toasts = ShadowToast.shownToastCount()
        tap(id)
        waitUntil { ShadowToast.shownToastCount() > toasts }
        return lastToast()
    }

    /**
     * The field's error is cleared before the tap, so a stale error from an earlier check cannot
     * pass the assertion.
     */
    private fun Activity.refused(button: Int, field: Int, message: Int) {
        findViewById<EditText>(field).error = null
        tap(button)
        settle(100)
        assertEquals(getString(message), error(field))
    }

    private fun codeLogin(onlyfinsh: Boolean) = launch(LoginByCodeActivity::class.java,
            Intent(app, LoginByCodeActivity::class.java).putExtra("onlyfinsh", onlyfinsh)).get()

    /**
     * While signed out, editprofile on the Me tab leads to code login. A sent code disables
     * get_code and starts a countdown shown as "60 S". The seed member 11 ends up stored, with
     * talent false, a RongIM token beginning "chat-", the push alias member → 11 and a live
     * connection.
     */
    @Test
    fun codeLoginFromTheMeTabStoresTheAccountAndOpensMain() {
        val main = launchMain().get()
        main.openMeTab().view!!.findViewById<android.view.View>(editprofile).performClick()
        val login = next(main, LoginByCodeActivity::class.java).get()
        login.fill(user_mobile to "13900000011")
        assertEquals("验证码已发送", login.tapForToast(get_code))
        assertFalse(login.findViewById<android.view.View>(get_code).isEnabled)
        waitUntil { login.text(get_code) == "60 S" }
        login.fill(user_verify to stub.lastCode("13900000011"))
        login.tap(login_bt)
        waitUntil { login.isFinishing }
        assertEquals(stub.lastKey("13900000011"), sp("key"))
        assertEquals(listOf("11", "陈游"), listOf(sp("user_id"), sp("member_name")))
        assertFalse(SPUtil.getBoolean(app, "talent"))
        assertTrue(sp("iorongtoken").startsWith("chat-"))
        assertEquals(mapOf("member" to "11"), PushAgent.getInstance(app).aliases)
        assertEquals(ConnectionStatus.CONNECTED, RongIMClient.getInstance().currentConnectionStatus)
        started(login, MainActivity::class.java)
    }

    /**
     * A 10-digit mobile is refused on both buttons, and no code is sent for it. An empty code gets
     * an inline error, while a wrong code is refused by the server by toast and stores no key. A
     * new mobile is half signed in: key, mobile and RongIM token are stored, but user_id stays
     * empty and no push alias is set. It goes on to the profile screen with onlyfinsh false, and
     * the login screen stays open.
     */
    @Test
    fun codeLoginRefusesBadInputAndSendsIncompleteAccountsOn() {
        val login = codeLogin(false)
        login.fill(user_mobile to "1234567890", user_verify to "123456")
        login.refused(get_code, user_mobile, R.string.error_phone)
        assertTrue(login.findViewById<android.view.View>(get_code).isEnabled)
        assertNull(stub.lastCode("1234567890"))
        login.refused(login_bt, user_mobile, R.string.error_phone)
        val mobile = freshMobile()
        login.fill(user_mobile to mobile, user_verify to "")
        login.refused(login_bt, user_verify, R.string.error_code)
        login.fill(user_verify to "1")
        assertEquals("验证码错误", login.tapForToast(login_bt))
        assertEquals("", sp("key"))

        // a new mobile signs up, but has no name yet: on to the profile screen, half signed in
        login.tapForToast(get_code)
        login.fill(user_verify to stub.lastCode(mobile))
        assertEquals("请先完善个人资料", login.tapForToast(login_bt))
        assertEquals(listOf(stub.lastKey(mobile), mobile, ""), listOf(sp("key"), sp("member_mobile"), sp("user_id")))
        assertTrue(sp("iorongtoken").isNotEmpty())
        assertTrue(PushAgent.getInstance(app).aliases.isEmpty())
        val complete = startedForResult(login)
        assertEquals(CompleteUserDataActivity::class.java.name, complete.intent.component!!.className)
        assertEquals(112, complete.requestCode)
        assertFalse(complete.intent.getBooleanExtra("onlyfinsh", true))
        assertFalse(login.isFinishing)
    }

    @Test
    fun passwordLoginChecksItsFieldsAndReturnsToItsCaller() {
        // Signed up without a name, then given the password abc123 through findPwd, so that this
        // account can log in by password.
        val half = freshMobile()
        signUp(half)
        api("common", "sendCode", "mobile" to half)
        api("login", "findPwd", "mobile" to half, "mobilecode" to stub.lastCode(half), "password" to "abc123")

        val login = codeLogin(true)
        login.tap(login_psw_tv)
        // The password screen is launched with the very intent code login started. It therefore
        // inherits onlyfinsh true, which the profile screen later receives.
        val request = startedForResult(login)
        assertEquals(112, request.requestCode)
        val pw = launch(LoginByPasswordActivity::class.java, request.intent).get()
        pw.fill(user_mobile to "1380000000", user_psw to "123456")
        pw.refused(login_bt, user_mobile, R.string.error_phone)
        pw.fill(user_mobile to "13800000001", user_psw to "   ")
        pw.refused(login_bt, user_psw, R.string.error_psw)
        pw.fill(user_psw to "654321")
        assertEquals("账号或密码错误", pw.tapForToast(login_bt))
        assertEquals("", sp("key"))

        pw.fill(user_mobile to half, user_psw to "abc123")
        assertEquals("请先完善个人资料", pw.tapForToast(login_bt))
        assertEquals(stub.lastKey(half), sp("key"))
        val complete = startedForResult(pw)
        assertEquals(CompleteUserDataActivity::class.java.name, complete.intent.component!!.className)
        assertTrue(complete.intent.getBooleanExtra("onlyfinsh", false))

        // The seed talent 13800000001 stores user_id 1 and talent true and gets the alias talent →
        // 1. The screen finishes with RESULT_OK because onlyfinsh is true.
        pw.fill(user_mobile to "13800000001", user_psw to "123456")
        pw.tap(login_bt)
        waitUntil { pw.isFinishing }
        assertEquals(listOf(stub.lastKey("13800000001"), "1"), listOf(sp("key"), sp("user_id")))
        assertTrue(SPUtil.getBoolean(app, "talent"))
        assertEquals(mapOf("talent" to "1"), PushAgent.getInstance(app).aliases)
        assertEquals(ConnectionStatus.CONNECTED, RongIMClient.getInstance().currentConnectionStatus)
        assertEquals(Activity.RESULT_OK, shadowOf(pw).resultCode)
        // Code login receives that OK, finishes and starts nothing, so its caller is not sent on
        // to MainActivity.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /**
     * When the profile screen returns RESULT_OK, the password screen passes the same result on to
     * its caller and finishes.
     */
    @Test
    fun passwordLoginCompletedOnTheProfileScreenReturnsOkToItsCaller() {
        val half = freshMobile()
        signUp(half)
        api("common", "sendCode", "mobile" to half)
        api("login", "findPwd", "mobile" to half, "mobilecode" to stub.lastCode(half), "password" to "abc123")
        val pw = launch(LoginByPasswordActivity::class.java, Intent(app, LoginByPasswordActivity::class.java).putExtra("onlyfinsh", true)).get()
        pw.fill(user_mobile to half, user_psw to "abc123")
        assertEquals("请先完善个人资料", pw.tapForToast(login_bt))
        shadowOf(pw).receiveResult(startedForResult(pw).intent, Activity.RESULT_OK, null)
        assertTrue(pw.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pw).resultCode)
    }

    /**
     * Reset refuses an empty code and an empty password inline, then three passwords that break
     * the rule: one too short, one with a space and one of 17 characters. A valid reset stores the
     * account's key and closes. The password screen, opened without onlyfinsh, then signs in with
     * the new password and starts MainActivity.
     */
    @Test
    fun resetPasswordThenSignInWithTheNewOne() {
        val mobile = freshMobile()
        signUp(mobile, "Bo")
        val pw = launch(LoginByPasswordActivity::class.java).get()
        pw.tap(login_forgetpsw)
        val reset = next(pw, ForgetPSWActivity::class.java).get()
        reset.fill(user_mobile to mobile)
        assertEquals("验证码已发送", reset.tapForToast(get_code))
        reset.fill(user_psw to "abc12345", user_verify to "")
        reset.refused(confirm_bt, user_verify, R.string.error_code)
        reset.fill(user_psw to "", user_verify to stub.lastCode(mobile))
        reset.refused(confirm_bt, user_psw, R.string.error_psw)
        for (bad in listOf("abc", "abc 12345", "abcdefgh123456789")) {
            reset.fill(user_psw to bad)
            reset.refused(confirm_bt, user_psw, R.string.error_psw_tip)
        }
        reset.fill(user_psw to "abc12345")
        assertEquals("密码已重置", reset.tapForToast(confirm_bt))
        assertTrue(reset.isFinishing)
        assertEquals(stub.lastKey(mobile), sp("key"))

        pw.fill(user_mobile to mobile, user_psw to "abc12345")
        pw.tap(login_bt)
        waitUntil { pw.isFinishing }
        assertEquals("Bo", sp("member_name"))
        started(pw, MainActivity::class.java)
    }
}
