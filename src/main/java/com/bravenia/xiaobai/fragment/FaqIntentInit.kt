/*
 * Invoke does nothing, so the Intent keeps only what the caller set.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object FaqIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
