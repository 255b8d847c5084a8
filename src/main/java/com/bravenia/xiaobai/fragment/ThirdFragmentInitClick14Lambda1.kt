package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Empty callback; the intent passes through without any added extras.
 */
object ThirdFragmentInitClick14Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
