/*
 * Covers the talent's money screens: the finance summary, cashing out to a chosen bank, and the
 * income and outgoing lists with their detail pages. Tests reach screens with tapTo and compare
 * what is shown against the server's records. chooseBank and fill are the two steps of every
 * cash-out: a bank is first picked on its own screen and handed back, then the amount, account
 * name and number are typed and submitted. Validation errors and network failure are read through
 * the last toast.
 */
package com.bravenia.xiaobai.talent

import com.bravenia.xiaobai.Drained
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.ChooseBankActivity
import com.bravenia.xiaobai.activity.FinancialManagementActivity
import com.bravenia.xiaobai.activity.IncomeActivity
import com.bravenia.xiaobai.activity.IncomeDetailActivity
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.OutCashActivity
import com.bravenia.xiaobai.activity.OutcomeActivity
import com.bravenia.xiaobai.activity.OutcomeDetailActivity
import com.bravenia.xiaobai.lastToast
import com.bravenia.xiaobai.launch
import com.bravenia.xiaobai.launchMain
import com.bravenia.xiaobai.next
import com.bravenia.xiaobai.offline
import com.bravenia.xiaobai.settle
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.type
import com.bravenia.xiaobai.waitUntil
import com.example.commonlibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    @get:Rule val drained = Drained()

    /**
     * Every test signs in with this mobile.
     */
    private val talent = "13800000001"

    /**
     * The balance fills in only after the server answers, so callers get a loaded screen.
     */
    private fun finance() = launch(FinancialManagementActivity::class.java).get().also { f -> waitUntil { text(f, R.id.balance).isNotEmpty() } }

    private fun loaded(list: ListView) = list.also { waitUntil { it.childCount > 0 } }

    private fun row(row: View, vararg ids: Int) = ids.map { row.findViewById<TextView>(it).text.toString() }

    private fun chooseBank(cash: OutCashActivity, name: String?) {
        val banks = tapTo(cash, cash.findViewById(R.id.icome_way_rl), ChooseBankActivity::class.java)
        val list = loaded(banks.findViewById(R.id.outcashway_lv))
        // With null no bank is tapped, so confirming keeps whichever bank is already chosen.
        if (name != null) tapText(list, name)
        banks.findViewById<View>(R.id.tool_right).performClick()
        settle(200)
        giveBack(cash, banks)
    }

    private fun fill(cash: OutCashActivity, amount: String, user: String, no: String) {
        cash.findViewById<EditText>(R.id.out_money).type(amount)
        cash.findViewById<EditText>(R.id.icome_account_name_ed).type(user)
        cash.findViewById<EditText>(R.id.icome_account_ed).type(no)
        cash.findViewById<View>(R.id.out_cash).performClick()
        settle(400)
    }

    @Test
    fun cashOutFromMeTabAndFindItListed() {
        signIn(talent)
        val started = launchMain()
        val (main, me) = meTab(started = started)
        val fin = tapTo(main, me.findViewById(R.id.financial_management), FinancialManagementActivity::class.java)
        waitUntil { text(fin, R.id.balance).isNotEmpty() }
        val balance = text(fin, R.id.balance).toDouble()
        // The balance must equal income minus expenditure, within 0.001 to allow for floating
        // point.
        assertEquals(text(fin, R.id.income_amount).toDouble() - text(fin, R.id.expend_amount).toDouble(), balance, 0.001)

        val cash = tapTo(fin, fin.findViewById(R.id.income_bt), OutCashActivity::class.java)
        assertEquals(text(fin, R.id.balance), text(cash, R.id.ableoutmoney))
        // Submit stays disabled until a bank is chosen.
        assertFalse(cash.findViewById<View>(R.id.out_cash).isEnabled)
        chooseBank(cash, "招商银行")
        assertEquals("招商银行", text(cash, R.id.icome_way_name))
        assertTrue(cash.findViewById<View>(R.id.out_cash).isEnabled)
        fill(cash, "1.5", "张晓", "6225880000000013")
        waitUntil { cash.successWindow?.isShowing == true }
        val sent = records("expends").last()
        // The amount 1.5 is stored as "1.50", with two decimals.
        assertEquals(listOf("1.50", "张晓", "招商银行", "6225880000000013"),
                listOf("pdc_amount", "pdc_bank_user", "pdc_bank_name", "pdc_bank_no").map { sent[it].asString })
        // 返回 goes back to the running MainActivity (single task), on the me tab
        main.main_bottom.getTabAt(0)!!.customView!!.performClick()
        cash.successWindow!!.contentView.findViewById<View>(R.id.back_enter).performClick()
        settle(200)
        val back = shadowOf(cash).nextStartedActivity
        // Robolectric does not route the intent to the running activity, so the launch mode is
        // checked and newIntent is called directly.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, cash.packageManager.getActivityInfo(back.component!!, 0).launchMode)
        started.newIntent(back)
        assertEquals(3, main.main_contanier.currentItem)

        val again = finance()
        // The balance drops by the 1.5 just cashed out.
        assertEquals(balance - 1.5, text(again, R.id.balance).toDouble(), 0.001)
        val outs = tapTo(again, again.findViewById(R.id.outcome_rl), OutcomeActivity::class.java)
        val list = loaded(outs.findViewById(R.id.out_come_lv))
        // The newest row is the cash-out still in progress; the last row is a finished one.
        assertEquals(listOf("-1.50", outs.getString(R.string.outcash_ing)), row(list.getChildAt(0), R.id.out_order_money, R.id.out_order_type))
        assertEquals(outs.getString(R.string.outcash_finish), row(list.getChildAt(list.childCount - 1), R.id.out_order_type)[0])
        val detail = tapTo(outs, list.getChildAt(0), OutcomeDetailActivity::class.java)
        waitUntil { text(detail, R.id.pdc_sn).isNotEmpty() }
        assertEquals(listOf("-1.50", outs.getString(R.string.outcash_ing), sent["pdc_sn"].asString, "招商银行", "6225880000000013"),
                row(detail.window.decorView, R.id.pdc_amount, R.id.pdc_payment_state, R.id.pdc_sn, R.id.pdc_bank_name, R.id.pdc_bank_no))
    }

    @Test
    fun incomeListAndDetail() {
        signIn(talent)
        // Income is the orders of talent "1" with a state of 35 or more, reversed to match the
        // list's order.
        val incomes = records("orders").filter { it["talent_id"].asString == "1" && it["state"].asInt >= 35 }.reversed()
        val fin = finance()
        val inc = tapTo(fin, fin.findViewById(R.id.income_rl), IncomeActivity::class.java)
        val list = loaded(inc.findViewById(R.id.in_come_lv))
        assertEquals(incomes.size, list.adapter.count)
        val amount = "+" + incomes[0]["order_amount"].asString
        // The row's name is the buyer's member name, looked up from the order's buyer_id.
        val buyer = records("members").first { it["member_id"] == incomes[0]["buyer_id"] }["member_name"].asString
        assertEquals(listOf(buyer, amount), row(list.getChildAt(0), R.id.in_order_name, R.id.in_order_money))
        val detail = tapTo(inc, list.getChildAt(0), IncomeDetailActivity::class.java)
        waitUntil { text(detail, R.id.order_sn).isNotEmpty() }
        assertEquals(listOf(amount, buyer, "alipay", incomes[0]["pay_sn"].asString, incomes[0]["order_sn"].asString),
                row(detail.window.decorView, R.id.order_amount, R.id.buyer_name, R.id.payment_code, R.id.pay_sn, R.id.order_sn))
    }

    @Test
    fun cashOutChecksEachFieldAndTheBalance() {
        // A stale key makes the server refuse; the screen then opens code login with onlyfinsh
        // set.
        SPUtil.put(RuntimeEnvironment.getApplication(), "key", "stale")
        val refused = launch(FinancialManagementActivity::class.java).get()
        waitUntil { lastToast() == "请重新登录" }
        assertTrue(next(refused, LoginByCodeActivity::class.java).get().intent.getBooleanExtra("onlyfinsh", false))

        signIn(talent)
        val cash = launch(OutCashActivity::class.java).get()
        // Launched directly rather than from the finance screen, the available amount shows 0.00.
        assertEquals("0.00", text(cash, R.id.ableoutmoney))
        val banks = tapTo(cash, cash.findViewById(R.id.icome_way_rl), ChooseBankActivity::class.java)
        loaded(banks.findViewById(R.id.outcashway_lv))
        banks.findViewById<View>(R.id.tool_right).performClick()
        settle(200)
        // Confirming with no bank picked gives a toast, and the bank screen stays open.
        assertEquals(banks.getString(R.string.error_pdc_bank_name), lastToast())
        assertFalse(banks.isFinishing)
        chooseBank(cash, "中国建设银行")
        chooseBank(cash, null) // the chosen bank comes first and still chosen
        assertEquals("中国建设银行", text(cash, R.id.icome_way_name))

        val expends = records("expends").size
        // Each case breaks one field in turn (a blank amount, an empty account name, an empty
        // number), and the toast must name that field.
        for ((form, told) in listOf(listOf(" ", "张晓", "6225") to R.string.error_pdc_amount, listOf("1", "", "6225") to R.string.error_pdc_bank_user,
                listOf("1", "张晓", "") to R.string.error_pdc_bank_no)) {
            fill(cash, form[0], form[1], form[2])
            assertEquals(cash.getString(told), lastToast())
        }
        // An amount above the balance passes the field checks but is refused; no case adds an
        // expend record.
        fill(cash, "99999999", "张晓", "6225")
        assertEquals("提现金额不正确", lastToast())
        assertEquals(expends, records("expends").size)
        // delete clears the amount field.
        cash.findViewById<View>(R.id.delete).performClick()
        settle(200)
        assertEquals("", text(cash, R.id.out_money))
    }

    @Test
    fun cashOutWithNoNetworkSaysSo() {
        signIn(talent)
        val cash = launch(OutCashActivity::class.java).get()
        chooseBank(cash, "招商银行")
        // The network is cut only around the submit, so choosing the bank can still reach the
        // server.
        offline {
            fill(cash, "1.5", "张晓", "6225880000000013")
            waitUntil { lastToast() == cash.getString(R.string.error_net) }
        }
    }
}
