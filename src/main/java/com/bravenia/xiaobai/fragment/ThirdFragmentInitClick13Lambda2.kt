package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Ignores its intent argument, so invoking it has no effect.
 */
object ThirdFragmentInitClick13Lambda2 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
