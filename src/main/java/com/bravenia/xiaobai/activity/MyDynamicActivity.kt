/*
 * Shows the activity_mydynamic layout and sets its toolbar title to the my_dynamic string in
 * initData.
 */
package com.bravenia.xiaobai.activity

import com.bravenia.xiaobai.R

import kotlinx.android.synthetic.main.activity_mydynamic.*

class MyDynamicActivity: BaseActivity(){
    override fun getlayoutRes(): Int {
       return R.layout.activity_mydynamic
    }

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.my_dynamic)
    }
}
