package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Takes an intent and does nothing with it whatsoever here.
 */
object ThirdFragmentInitClick3Lambda2 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
