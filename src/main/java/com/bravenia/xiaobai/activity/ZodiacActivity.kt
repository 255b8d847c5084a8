/*
 * Lets the user pick one entry from the xz_lists string array and returns it to the caller.
 * initData loads the array into arrayList and the list view, and a row click passes the chosen
 * string back under the result extra.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.ZodiacAdapter
import com.example.commonlibrary.utils.Utils

import kotlinx.android.synthetic.main.activity_zodiac.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class ZodiacActivity : BaseActivity(), AdapterView.OnItemClickListener {

    lateinit var arrayList: Array<String>

    // 列表点击事件
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes arrayList directly, so ZodiacAdapter must show the rows in array order.
        setResult(Activity.RESULT_OK, Intent().putExtra("result", arrayList[position]))
        finish()
    }

    override fun getlayoutRes(): Int {
        return R.layout.activity_zodiac
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.info_management)

        // This closes without setResult, so the caller gets the default cancelled result.
        tool_right.onClick {
            finish()
        }

        arrayList = Utils.getArrayList(this, R.array.xz_lists)

        zodiac_lv.adapter = ZodiacAdapter(this, arrayList)
        zodiac_lv.onItemClickListener = this
    }

}
