package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Does nothing with the intent; invoking it has no effect.
 */
object ThirdFragmentInitClick11Lambda2 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
