/*
 * Reacts to the follow checkbox on the talent's home page header. Checking it sends a follow
 * request whose reply goes to HeadViewFocusObserver. Unchecking opens a non-cancelable
 * confirmation dialog whose buttons hand the checkbox and dialog to ConfirmCheckedDismiss and
 * UnattentionRequest.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.Utils

import org.jetbrains.anko.sdk25.coroutines.onClick

class HeadViewFocusListener(val activity: MyHomepagActivity,
                            val isAttention: CheckBox) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only taps pass this test, so changes made from code, such as the observer resetting the
        // box, send no request.
        if (buttonView.isPressed) {
            if (!isChecked) {
                //取消关注，需要询问的对话框
                val dialog = Utils.showDialog(activity, View.inflate(activity, R.layout.focus_dialog, null))
                dialog.show()
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.findViewById<View>(R.id.cancle_tv).onClick(handler = ConfirmCheckedDismiss(isAttention, dialog))
                (dialog.findViewById(R.id.text_tv) as TextView).text = activity.getString(R.string.ask_unfocus).replace("#", activity.headerView!!.findViewById<TextView>(R.id.talent_name).text.toString())
                dialog.findViewById<View>(R.id.confirm_tv).onClick(handler = UnattentionRequest(isAttention, activity, dialog))
            } else {
                HttpMethods.get().attention(HeadViewFocusObserver(this), activity.talentId)
            }
        }
    }
}
