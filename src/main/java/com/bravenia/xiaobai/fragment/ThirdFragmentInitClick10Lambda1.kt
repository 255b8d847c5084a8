package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * Ignores the intent it gets, so callers see no extra setup.
 */
object ThirdFragmentInitClick10Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
