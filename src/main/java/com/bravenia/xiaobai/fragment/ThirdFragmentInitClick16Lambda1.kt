package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * No-op: invoking it with any intent changes nothing at all.
 */
object ThirdFragmentInitClick16Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
