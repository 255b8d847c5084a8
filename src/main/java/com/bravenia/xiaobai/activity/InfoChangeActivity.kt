/*
 * Lets the user edit one text field and sends its trimmed value back to the caller as the "result"
 * extra with RESULT_OK when the toolbar's right button is tapped.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.bravenia.xiaobai.R
import org.jetbrains.anko.sdk25.coroutines.onClick

class InfoChangeActivity:BaseActivity(){
    override fun getlayoutRes(): Int {
        return R.layout.activity_infochange
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.info_management)
        findViewById<TextView>(R.id.tool_right).onClick {
            val value = findViewById<EditText>(R.id.info_ed).text.toString().trim()
            // Blank or whitespace-only input keeps the screen open and sets no result.
            if (value.isNotEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putExtra("result", value))
                finish()
            }
        }
        // Puts the cursor after any text already in the field.
        val textEd = findViewById<EditText>(R.id.info_ed).text.toString()
        findViewById<EditText>(R.id.info_ed).setSelection(textEd.length)
    }
}
