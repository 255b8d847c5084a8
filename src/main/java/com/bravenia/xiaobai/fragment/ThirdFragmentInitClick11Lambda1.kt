package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * No-op callback; the passed intent is left exactly as given.
 */
object ThirdFragmentInitClick11Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
