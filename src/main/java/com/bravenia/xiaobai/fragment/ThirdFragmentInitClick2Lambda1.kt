package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Empty intent callback that leaves its argument exactly as passed.
 */
object ThirdFragmentInitClick2Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
