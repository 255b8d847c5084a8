package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Ignores the intent, so callers get no extra setup here.
 */
object ThirdFragmentInitClick2Lambda2 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
