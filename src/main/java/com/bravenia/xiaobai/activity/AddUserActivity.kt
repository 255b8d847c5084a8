/*
 * Form screen for adding or editing a member's name, age, phone and gender. initData reads a mode
 * code from the INTENT extra. In edit mode it also reads a JoinUser under JOINUSER and fills the
 * fields from it. The two gender buttons keep gender set to "1" or "2". save validates the fields
 * and posts the result on EventBus with the tag "add" or "edit", then closes. addDelete posts the
 * edited member with the tag "delete".
 */
package com.bravenia.xiaobai.activity

import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.JoinUser
import com.example.commonlibrary.utils.Utils
import kotlinx.android.synthetic.main.activity_add_user.*
import org.simple.eventbus.EventBus

class AddUserActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Starts as ADD_USER and is replaced by the mode read in initData.
     */
    var intents: Int = ADD_USER
    companion object {
        var EIDT_USER : Int = 150
            private set
        var ADD_USER : Int = 100
            private set
        var INTENT: String = "INTENT"
            private set
        var JOINUSER: String = "JOINUSER"
            private set
    }

    override fun getlayoutRes(): Int =R.layout.activity_add_user

    lateinit var joinUser: JoinUser
    lateinit var gender: String
    override fun initData() {
        super.initData()
        // Listeners are attached before isChecked is set below, so that programmatic check runs
        // onCheckedChanged and assigns gender.
        gender_nan.setOnCheckedChangeListener(this)
        gender_nv.setOnCheckedChangeListener(this)
        var extras = intent.extras
        // A missing INTENT value falls back to ADD_USER.
        intents = extras.getInt(INTENT, ADD_USER)
        if (intents == ADD_USER) {
            gender_nan.isChecked=true
            add_delete.visibility=View.INVISIBLE
        } else if (intents == EIDT_USER) {
            joinUser = extras.getParcelable(JOINUSER)
            add_delete.visibility=View.VISIBLE
            user_name.setText(joinUser.memberName)
            user_age.setText(joinUser.memberAge)
            user_phone.setText(joinUser.memberMobile)
            // Sex "1" checks gender_nan; any other value checks gender_nv.
            if (joinUser.sex == "1") {
                gender_nan.isChecked=true
            } else {
                gender_nv.isChecked=true
            }
        }

    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecked events are ignored, so gender follows whichever button was checked last.
        if (isChecked) {
            when (buttonView?.id) {
                R.id.gender_nan -> {
                    gender = "1"
                }
                R.id.gender_nv -> {
                    gender = "2"
                }
            }
        }
    }

    // Accepts either Chinese characters only, or Latin words separated by single spaces
    fun EditText.checkNameInput(): Boolean {
        val input = text.toString()
        return Regex("^([\u4e00-\u9fa5]+|([a-zA-Z]+\\s?)+)\$").matches(input)
    }

    // 保存
    fun save(view: View) {
        val userName = user_name.text.toString()
        val userAge = user_age.text.toString()
        val userPhone = user_phone.text.toString()
        // Fields are checked in order, and only the first failing one gets an error. For example,
        // "Tom Lee" passes the name check but "Tom1" fails, so the age and phone fields are not
        // checked.
        if (!user_name.checkNameInput()) {
            user_name.error = getString(R.string.name_error)
        } else if (TextUtils.isEmpty(userAge)) {
            user_age.error = getString(R.string.error_age)
        } else if (!Utils.isMobile(userPhone)) {
            user_phone.error = getString(R.string.error_phone)
        } else {
            if (intents == ADD_USER) {
                EventBus.getDefault().post(JoinUser(userName, gender, userAge, userPhone), "add")
            } else if (intents == EIDT_USER) {
                // Edit mode posts a Pair of the original member and the new values, so the
                // receiver gets both.
                EventBus.getDefault().post(Pair<JoinUser, JoinUser>(joinUser, JoinUser(userName, gender, userAge, userPhone)), "edit")
            }
            // The screen closes only after a valid post; on any error it stays open.
            finish()
        }
    }
    // 添加删除的子项
    fun addDelete(view: View) {
        // Posts the member received in edit mode.
        EventBus.getDefault().post(joinUser, "delete")
        finish()
    }
}
