package com.bravenia.xiaobai.fragment

import android.content.Intent

/**
 * No-op intent callback; calling it leaves the intent unchanged.
 */
object ThirdFragmentInitClick13Lambda1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
    }

}
