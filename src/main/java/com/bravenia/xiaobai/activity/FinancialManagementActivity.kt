/*
 * Shows a finance summary screen and links to withdraw, expense and income screens. Setup titles
 * the toolbar, wires the clicks and requests finance data. A success result fills the balance,
 * expense and income views. A re-login result opens LoginByCodeActivity, and any result other than
 * success shows the server message as a toast.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.FinanceData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.jalraro.extensions.launchActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

/**
 * 财务管理
 */
class FinancialManagementActivity : BaseActivity() {
    override fun getlayoutRes(): Int = R.layout.activity_financial_management

    override fun onPause() {
        super.onPause()
        // Clears the inherited isFirst flag on every pause, after the base class has handled the
        // pause.
        isFirst = false
    }

    override fun initData() {
        super.initData()

        (findViewById(R.id.toolbar_title) as TextView).setText(R.string.financial_management)


        (findViewById(R.id.income_bt) as Button).onClick {
            // The balance text is read when the button is tapped, so it is whatever inintViews
            // last wrote, or the layout's initial text if no successful result has arrived yet.
            launchActivity<OutCashActivity>(-1) {
                putExtra("balance", (findViewById(R.id.balance) as TextView).text)
            }
        }

        (findViewById(R.id.outcome_rl) as RelativeLayout).onClick {
            launchActivity<OutcomeActivity>(-1)
        }
        (findViewById(R.id.income_rl) as RelativeLayout).onClick {
            launchActivity<IncomeActivity>(-1)
        }


        HttpMethods.get().getFinance(object : Observer<HttpResult<FinanceData>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: HttpResult<FinanceData>) {
                if (result.result == BaseActivity.SUCCESS) {
                    inintViews(result.datas)
                } else {
                    // The toast below still runs after the login screen is launched, so the user
                    // sees the message as well.
                    if (result.result == BaseActivity.LOGIN_AGAIN) {
                        launchActivity<LoginByCodeActivity>(-1) {
                            putExtra("onlyfinsh", true)
                        }
                    }
                    toast(result.msg)
                }
            }

            override fun onError(e: Throwable) {
            }

        })


    }

    // Builds an intent for T, lets the caller fill it, then starts it without options
    private inline fun <reified T : Activity> startActivityForResult(requestCode: Int, noinline init: Intent.() -> Unit = {}) {
        val intent = Intent(this, T::class.java)
        init(intent)
        // The overload that takes an options Bundle exists only from API 16, so older devices fall
        // back to the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, requestCode, null)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Copies the three server-provided strings into the views as they are, with no formatting.
     */
    private fun inintViews(datas: FinanceData) {
        (findViewById(R.id.balance) as TextView).text = datas.balance
        (findViewById(R.id.expend_amount) as TextView).text = datas.expendSum
        (findViewById(R.id.income_amount) as TextView).text = datas.incomeSum
    }
}
