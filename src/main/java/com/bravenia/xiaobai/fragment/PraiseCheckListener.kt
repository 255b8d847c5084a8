/*
 * Handles the user ticking or unticking the praise checkbox on one moment row. It sends the
 * add-praise request with the stored key and the moment id. The checkbox stays disabled while the
 * request runs. On success, the row's data is updated without a refresh, and the comma-separated
 * praiser names in the text view are rebuilt with the stored member name added at the front or
 * removed. On a failed result or an error, the check state is flipped back and a toast shows the
 * message.
 */
package com.bravenia.xiaobai.fragment

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PraiseCheckListener(private val adapter : DynamicFragmentAdapter, private val checkBox: CheckBox?, private val orderListBean: DynamicData.MomentsList, private val position: Int, private val praiseTV: TextView, private val helper: ViewHolderHelper, private val momentsId: String) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only user presses get through, so programmatic setChecked calls, including the reverts
        // below, never send a request.
        if (buttonView.isPressed) {
            HttpMethods.get().addPraise(object : Observer<HttpResult<Any>> {
                override fun onComplete() {
                    checkBox?.isEnabled = true
                }

                override fun onSubscribe(d: Disposable) {
                    checkBox?.isEnabled = false

                }

                override fun onNext(result: HttpResult<Any>) {
                    if (result.result == BaseActivity.SUCCESS) {
                        // The stored flag follows the checkbox state at response time, as "1" or
                        // "0".
                        if (checkBox!!.isChecked) orderListBean.is_praise = "1"
                        else orderListBean.is_praise = "0"
                        adapter.replaceAtNoRefresh(position, orderListBean)
                        // 解析点赞
                        val name = SPUtil.getString(adapter.fragment.mActivity, "member_name")
                        val append = StringBuffer(praiseTV.text)
                        // Text such as "a,b," splits with a trailing empty entry, and an empty
                        // text splits into one empty entry; dropping empties leaves only real
                        // names.
                        val split = append.split(",").withIndex().mapNotNull { (_, r) ->
                            if (r.isNotEmpty()) r else null
                        }.toMutableList()
                        if (isChecked) split.add(0, name)
                        else split.remove(name)
                        val newappend = StringBuffer()
                        for (s in split) {
                            // Names already appended are skipped, so [me, a, me] becomes "me,a,".
                            if (!newappend.split(",").contains(s)) {
                                newappend.append(s + ",")
                            }
                        }
                        Log.i("split", newappend.toString())
                        // When no names remain, the divider line is hidden.
                        if (newappend.isEmpty()) helper.getView<View>(R.id.famous_talent_line).visibility = View.GONE
                        else {
                            // Drops the trailing comma, turning "me,a," into "me,a".
                            val lastIndexOf = newappend.lastIndexOf(",")
                            praiseTV.text = newappend.replace(lastIndexOf, lastIndexOf + 1, "")
                            helper.getView<View>(R.id.praise_ll).visibility = View.VISIBLE
                            helper.getView<View>(R.id.famous_talent_line).visibility = View.VISIBLE
                        }
                    } else {
                        if (checkBox != null) {
                            // The button is not pressed during this call, so the revert does not
                            // trigger another request.
                            checkBox.isChecked = !checkBox.isChecked
                        }
                        Toast.makeText(adapter.fragment.mActivity, result.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: Throwable) {
                    if (checkBox != null) {
                        // RxJava does not call onComplete after onError, so the checkbox has to be
                        // re-enabled here.
                        checkBox.isEnabled = true
                    }
                    if (checkBox != null) {
                        checkBox.isChecked = !checkBox.isChecked
                    }
                    Toast.makeText(adapter.fragment.mActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }, SPUtil.getString(adapter.fragment.mActivity, "key"), momentsId)
        }
    }
}
