package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Takes an intent and returns without touching it at all.
 */
object ThirdFragmentInitClick12Lambda2 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
