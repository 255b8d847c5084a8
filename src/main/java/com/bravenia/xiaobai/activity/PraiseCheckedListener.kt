/*
 * Handles a user tapping the praise check box on a moment item by sending an addPraise request
 * with the stored key and the moment's id, keeping the box disabled while the request runs. On
 * success the item's is_praise flag is set from the box, the item goes back through
 * replaceAtNoRefresh, and the comma separated praiser names in the text view are rebuilt with the
 * current member added or removed. On a failed result or an error the box is flipped back and a
 * toast shows the message. Two near identical listeners serve two adapters and differ in the views
 * they show or hide.
 */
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

/**
 * The check box is nullable here, yet onNext and onError dereference it with !!, so it must be
 * non-null whenever a pressed change arrives.
 */
internal class PraiseCheckedListener(private val adapter: MomentsAdapter,
                                     private val checkBox: CheckBox?,
                                     private val orderListBean: DynamicData.MomentsList,
                                     private val position: Int,
                                     private val praiseTV: TextView,
                                     private val helper: ViewHolderHelper,
                                     private val momentsId: String) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        // Only changes made by a touch go to the server; the flips back in onNext and onError
        // happen while the box is not pressed, so they do not send a second request.
        if (buttonView.isPressed) {

            HttpMethods.get().addPraise(object : Observer<HttpResult<Any>> {
                override fun onSubscribe(d: Disposable) {
                    // Disabling blocks further taps until onComplete or onError enables the box
                    // again.
                    checkBox?.isEnabled = false
                }

                override fun onNext(result: HttpResult<Any>) {
                    // On success the stored flag follows the box's current state: "1" when
                    // checked, "0" otherwise.
                    if (result.result == BaseActivity.SUCCESS) {
                        if (checkBox!!.isChecked) {
                            orderListBean.is_praise = "1"
                        } else {
                            orderListBean.is_praise = "0"
                        }

                        adapter.replaceAtNoRefresh(position, orderListBean)
                        // The current member's name is read from shared preferences under
                        // "member_name", and that name is what gets added or removed.
                        val name = SPUtil.getString(adapter.activity, "member_name")
                        // Rebuild the comma separated list of names shown as having praised
                        val append = StringBuffer(praiseTV.text)
                        // Splitting and dropping empty pieces turns, for example, "a,b" into [a,
                        // b]; an empty text gives an empty list.
                        val split = append.split(",")
                        val list = ArrayList<String>()
                        for ((index, value) in split.withIndex()) {
                            if (!(value.isEmpty())) {
                                list.add(value)
                            }
                        }
                        // Checking puts the member first, so with name c the list [a, b] becomes
                        // [c, a, b]; unchecking removes the first match only.
                        if (isChecked) {
                            list.add(0, name)
                        } else {
                            list.remove(name)
                        }

                        // Each kept name is written with a trailing comma, giving "c,a,b,"; if c
                        // was already listed, as in [c, a, c], only the first copy survives.
                        val newappend = StringBuffer()
                        for (s in list) {
                            // A name already in the built list is not added again.
                            if (!newappend.split(",").contains(s)) {
                                newappend.append(s + ",")
                            }
                        }
                        Log.i("split", newappend.toString())
                        // No names left means nobody praises the moment, so the whole footer is
                        // hidden.
                        if (newappend.isEmpty()) {
                            helper.getView<View>(R.id.list_view_footer).visibility = View.GONE
                        } else {
                            // Only the last comma is cut, so "c,a,b," is shown as "c,a,b"; replace
                            // edits the buffer in place and returns it.
                            val selectEnd = newappend.lastIndexOf(",")
                            praiseTV.text = newappend.replace(selectEnd, selectEnd + 1, "")
                            helper.getView<View>(R.id.praise_tv).visibility = View.VISIBLE
                            helper.getView<View>(R.id.list_view_footer).visibility = View.VISIBLE
                        }

                    } else {
                        // A rejected request undoes the tap by flipping the box back; the box is
                        // enabled again later in onComplete.
                        checkBox?.isChecked = !checkBox!!.isChecked
                        Toast.makeText(adapter.activity, result.msg, Toast.LENGTH_SHORT).show()
                    }

                }

                override fun onComplete() {
                    // Runs after onNext when the stream ends normally, so the box becomes usable
                    // again after both success and a server rejection.
                    checkBox?.isEnabled = true
                }

                override fun onError(e: Throwable) {
                    checkBox?.isEnabled = true
                    // An error ends the stream without onComplete, so enabling and reverting both
                    // happen here.
                    checkBox?.isChecked = !checkBox!!.isChecked
                    Toast.makeText(adapter.activity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }, SPUtil.getString(adapter.activity, "key"), momentsId)
        }
    }
}

/**
 * Same flow as PraiseCheckedListener for DynamicMomentsAdapter rows, but with a non-null check
 * box, and it toggles the bottom_praise_ll block and the mark view instead of the footer.
 */
class PraiseCheckedChangeListener(private val owner: DynamicMomentsAdapter, private var checkBox: CheckBox, private val orderListBean: DynamicData.MomentsList,
                            private val position: Int, private var praiseTV: TextView, private val helper: ViewHolderHelper, private val momentsId: String) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.isPressed) {
            HttpMethods.get().addPraise(object : Observer<HttpResult<Any>> {
                override fun onComplete() {
                    checkBox.isEnabled = true
                }

                override fun onSubscribe(d: Disposable) {
                    checkBox.isEnabled = false
                }

                override fun onNext(t: HttpResult<Any>) {
                    if (t.result == BaseActivity.SUCCESS) {
                        if (checkBox.isChecked) {
                            orderListBean.is_praise = "1"
                        } else {
                            orderListBean.is_praise = "0"
                        }
                        owner.replaceAtNoRefresh(position, orderListBean)
                        // Rebuild the comma-separated list of praising members
                        val nickName = SPUtil.getString(owner.activity, "member_name")
                        // Blank pieces are filtered out, so an empty text yields no names and
                        // "a,b" yields [a, b].
                        val split = praiseTV.text.split(",").filter { it.isNotEmpty() }
                        val praisers = ArrayList<String>(split)
                        if (isChecked) {
                            praisers.add(0, nickName)
                        } else {
                            praisers.remove(nickName)
                        }
                        val praisersStr = StringBuffer()
                        for (praiser in praisers) {
                            // A name is skipped if it is already in the list built so far.
                            if (!praisersStr.split(",").contains(praiser))
                                praisersStr.append("$praiser,")
                        }
                        Log.i("split", praisersStr.toString())
                        // With no praisers left the whole bottom praise block is hidden; the mark
                        // view is left as it was.
                        if (praisersStr.isEmpty()) {
                            helper.getView<View>(R.id.bottom_praise_ll).visibility = View.GONE
                        } else {
                            // Removing the final comma turns "c,a," into "c,a" before it is set on
                            // the text view.
                            val index = praisersStr.lastIndexOf(",")
                            val str = praisersStr.replace(index, index + 1, "")
                            praiseTV.text = str
                            helper.getView<View>(R.id.mark).visibility = View.VISIBLE
                            helper.getView<View>(R.id.bottom_praise_ll).visibility = View.VISIBLE
                        }
                    } else {
                        checkBox.isChecked = !checkBox.isChecked
                        Toast.makeText(owner.activity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: Throwable) {
                    checkBox.isEnabled = true
                    // Puts the box back to its state before the tap, since the request failed.
                    checkBox.isChecked = if (checkBox.isChecked) false else true
                    Toast.makeText(owner.activity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }, SPUtil.getString(owner.activity, "key"), momentsId)
        }
    }

}
