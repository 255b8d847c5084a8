package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Empty callback: the intent is neither read nor modified here.
 */
object ThirdFragmentInitClick12Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
