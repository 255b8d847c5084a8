/*
 * Shows the feedback layout; return_person_center takes a View so it can serve as a click handler,
 * and closes the screen.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import com.bravenia.xiaobai.R

class BecomeTalentFeedbackActivity : BaseActivity(){
    override fun getlayoutRes(): Int = R.layout.activity_become_talent_feedback
    public fun return_person_center(view: View){
        finish()
    }
}
