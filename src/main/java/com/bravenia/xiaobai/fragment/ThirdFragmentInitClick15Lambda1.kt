package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Does nothing; the given intent is never read or changed.
 */
object ThirdFragmentInitClick15Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
