/*
 * Collects a name, mobile number and advantage text from the form, checks them in that order and
 * sends them through HttpMethods.get().becomeTalent. If a field fails, it gets an inline error and
 * nothing is sent. The observer shows a dialog on subscribe and dismisses it on completion or
 * error. A SUCCESS result opens BecomeTalentFeedbackActivity and closes this screen; any other
 * result toasts the server message.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_become_talent.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class BecomeTalentActivity : BaseActivity() {

        override fun getlayoutRes(): Int = R.layout.activity_become_talent

        // Either Chinese characters only, or Latin words separated by single whitespace
        fun checkNameInput(input: String):Boolean {
            // Mixed input such as "张John" fails. "John Smith" passes, but "John  Smith" with two
            // spaces fails. One trailing whitespace character is accepted, though commitInfo trims
            // it away first.
            return Regex("^([\\u4e00-\\u9fa5]+|[a-zA-Z]+(\\s[a-zA-Z]+)*\\s?)\$").matches(input)
        }
        override fun initData() {
            super.initData()
            confirm_bt.onClick {
                commitInfo()
            }
        }


        fun commitInfo() {
            val name = name_edit.text.toString().trim()
            val mobile = mobile_edit.text.toString().trim()
            val advantage = editadvantage_edit.text.toString().trim()
            // Only the first invalid field gets an error, so a later field is checked only after
            // the earlier ones pass.
            if (!checkNameInput(name)) {

                name_edit.error = getString(R.string.name_error)
            } else if (!Utils.isMobile(mobile)) {
                mobile_edit.error = getString(R.string.error_phone)
            } else if (advantage.isEmpty()) {
                editadvantage_edit.error = getString(R.string.advantage_tips)
            } else {
                HttpMethods.get().becomeTalent(object : Observer<HttpResult<Any>> {
                    override fun onComplete() {
                        dismissDialog()
                    }

                    override fun onSubscribe(d: Disposable) {
                        showDialog()

                    }

                    override fun onNext(result: HttpResult<Any>) {
                        if (result.result == SUCCESS) {
                            val intent = Intent(this@BecomeTalentActivity, BecomeTalentFeedbackActivity::class.java)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // A negative request code means no result comes back to this
                                // activity, which finishes right after anyway.
                                startActivityForResult(intent, -1, null)
                            } else {
                                startActivityForResult(intent, -1)
                            }
                            finish()
                        } else {
                            toast(result.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The dialog must be closed here as well, because RxJava calls onComplete
                        // only when no error occurred.
                        dismissDialog()
                        Toast.makeText(this@BecomeTalentActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                    }

                }
                        , name, mobile, advantage)


            }
        }
}
