package com.bravenia.xiaobai.activity

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PraiseCheckedListener(private val owner: InitDataAdapter, private var checkBox: CheckBox, private val orderListBean: DynamicData.MomentsList,
                            private val position: Int, private var praiseTV: TextView, private val helper: ViewHolderHelper, private val momentsId: String) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only user presses send a request. Code changes to isChecked, like the rollbacks below,
        // do not send another.
        if (buttonView.isPressed) {
            HttpMethods.get().addPraise(object : Observer<HttpResult<Any>> {
                override fun onComplete() {
                    checkBox.isEnabled = true
                }

                override fun onSubscribe(d: Disposable) {
                    // The box stays disabled while the request runs. It is enabled again in
                    // onComplete or onError.
                    checkBox.isEnabled = false
                }

                override fun onNext(t: HttpResult<Any>) {
                    if (t.result == BaseActivity.SUCCESS) {
                        if (checkBox.isChecked) {
                            orderListBean.set_praise("1")
                        } else {
                            orderListBean.set_praise("0")
                        }
                        owner.replaceAtNoRefresh(position, orderListBean)
                        // Rebuild the comma-separated list of praising members
                        val nickName = SPUtil.getString(owner.activity, "member_name")
                        // Empty pieces are dropped, so blank text gives an empty list rather than
                        // [""].
                        val split = praiseTV.text.split(",").filter { it.isNotEmpty() }
                        val praisers = ArrayList<String>(split)
                        if (isChecked) {
                            // The current user goes first, e.g. "A,B" becomes "Me,A,B".
                            praisers.add(0, nickName)
                        } else {
                            // Only the first matching entry is removed.
                            praisers.remove(nickName)
                        }
                        val praisersStr = StringBuffer()
                        for (praiser in praisers) {
                            // A name is skipped if it already appears as a substring of the text
                            // built so far.
                            if (!praisersStr.contains(praiser))
                                praisersStr.append("$praiser,")
                        }
                        Log.i("split", praisersStr.toString())
                        if (praisersStr.isEmpty()) {
                            helper.getView<View>(R.id.bottom_praise_ll).visibility = View.GONE
                        } else {
                            // Drops the trailing comma, e.g. "Me,A," becomes "Me,A".
                            val index = praisersStr.lastIndexOf(",")
                            val str = praisersStr.replace(index, index + 1, "")
                            praiseTV.text = str
                            helper.getView<View>(R.id.mark).visibility = View.VISIBLE
                            helper.getView<View>(R.id.bottom_praise_ll).visibility = View.VISIBLE
                        }
                    } else {
                        // The server refused the praise, so the box is flipped back to its state
                        // before the tap.
                        checkBox.isChecked = !checkBox.isChecked
                        Toast.makeText(owner.activity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: Throwable) {
                    checkBox.isEnabled = true
                    // Flips the box back after a failed request.
                    checkBox.isChecked = if (checkBox.isChecked) false else true
                    Toast.makeText(owner.activity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }, SPUtil.getString(owner.activity, "key"), momentsId)
        }
    }

}
