/*
 * Lets the user request a cash withdrawal. A bank picked in ChooseBankActivity fills the bank name
 * view, whose text change enables the withdraw button. The button's click checks the typed amount,
 * account holder and account number, then sends them with the bank name to
 * HttpMethods.applyEnchashment. The picked BankData is kept in a field shared by the pick screen
 * launch, its result handler and the click handler. A reply whose result equals SUCCESS opens a
 * popup built once and kept in successWindow, any other reply toasts its message, and an error
 * toasts a fixed network message.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.BankData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class OutCashActivity: BaseActivity(),TextWatcher {

    /**
     * The watcher is attached only to the bank name view, so the withdraw button becomes enabled
     * once onActivityResult writes a non-empty bank name.
     */
    override fun afterTextChanged(s: Editable?) {
        findViewById<Button>(R.id.out_cash).isEnabled = s.toString().isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Filled from the pick screen's result and sent back to it as the "result" extra, so the
     * current choice goes along when picking again.
     */
    var bankData:BankData?=null

    /**
     * Created on the first success and reused afterwards, so its click handlers are wired only
     * once.
     */
    var successWindow: PopupWindow? = null
    override fun getlayoutRes(): Int {
        return R.layout.activity_outcash
    }

    /**
     * Detaches the watcher added in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextView>(R.id.icome_way_name).removeTextChangedListener(this)
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.outcash)

        findViewById<Button>(R.id.out_cash).onClick { 
            val pdc_amount = findViewById<EditText>(R.id.out_money).text.toString().trim()
            val pdc_bank_user = findViewById<EditText>(R.id.icome_account_name_ed).text.toString().trim()
            val pdc_bank_name = bankData?.bank_name.toString()
            val pdc_bank_no =  findViewById<EditText>(R.id.icome_account_ed).text.toString().trim()
            // The checks run in order and stop at the first empty field, so each click shows at
            // most one error toast.
            if (pdc_amount.isEmpty()){
                toast(R.string.error_pdc_amount)
                return@onClick
            }

            if (pdc_bank_user.isEmpty()){
                toast(R.string.error_pdc_bank_user)
                return@onClick
            }
            
            if (pdc_bank_name.isEmpty()){
                toast(R.string.error_pdc_bank_name)
                return@onClick
            }
            
            if (pdc_bank_no.isEmpty()){
                toast(R.string.error_pdc_bank_no)
                return@onClick
            }
            
            // The four values follow the observer in the order amount, account holder, bank name,
            // account number.
            HttpMethods.get().applyEnchashment(object : Observer<HttpResult<Any>>{
                override fun onError(e: Throwable) {
                    Toast.makeText(this@OutCashActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: HttpResult<Any>) {
                    if (result.result==SUCCESS){
                        showSuccess()
                    }else{
                        toast(result.msg)
                    }
                }

            },pdc_amount,pdc_bank_user,pdc_bank_name,pdc_bank_no)
        }
        findViewById<TextView>(R.id.delete).onClick { 
            findViewById<EditText>(R.id.out_money).setText("")
        }
        // A missing or empty "balance" extra is shown as "0.00".
        var balance = intent.getStringExtra("balance")

        if (balance.isNullOrEmpty()){
            balance = "0.00"
        }
        findViewById<TextView>(R.id.ableoutmoney).text = balance

        findViewById<RelativeLayout>(R.id.icome_way_rl).onClick {
            val intent = Intent(this@OutCashActivity, ChooseBankActivity::class.java).apply {
                putExtra("result", bankData)
            }
            // Both branches use request code 1102, which onActivityResult matches. The overload
            // with an options bundle exists only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, 1102, null)
            } else {
                startActivityForResult(intent, 1102)
            }
        }

        findViewById<TextView>(R.id.icome_way_name).addTextChangedListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the pick screen is read, so cancelling keeps the earlier choice.
        if (requestCode==1102&&resultCode== Activity.RESULT_OK){
            bankData = data?.getParcelableExtra("result")
            // Hiding the placeholder and writing the bank name fires afterTextChanged, which
            // enables the withdraw button.
            if (bankData!=null){
                findViewById<TextView>(R.id.choose_tv)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.icome_way_name).text = bankData?.bank_name
            }
        }
    }

    fun showSuccess(){
        if (successWindow == null) {
            successWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setBackgroundDrawable(ColorDrawable())
                // Touches outside the popup do not dismiss it. The close and back_enter views call
                // dismiss themselves.
                isOutsideTouchable = false
                isFocusable = true
                contentView = View.inflate(applicationContext, R.layout.outcash_success_board, null)
                animationStyle = R.style.pay_borad_style
                contentView.findViewById<View>(R.id.order_close).onClick {
                    dismiss()
                }
                contentView.findViewById<View>(R.id.back_enter).onClick {
                    dismiss()

                    // The extra sets MainActivity's TOTHIRDPAGE flag to true. A negative request
                    // code means no result is delivered back here.
                    val intent = Intent(this@OutCashActivity, MainActivity::class.java).apply {
                        putExtra(MainActivity.TOTHIRDPAGE,true)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(intent, -1, null)
                    } else {
                        startActivityForResult(intent, -1)
                    }
                }
            }
        }
        // The popup is anchored to the first child of the content frame and centred with no
        // offset.
        successWindow?.showAtLocation((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), Gravity.CENTER, 0, 0)
    }
}
