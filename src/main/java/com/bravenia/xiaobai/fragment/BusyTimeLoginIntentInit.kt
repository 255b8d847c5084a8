/*
 * Intent initializer with an empty invoke; the Intent is not modified.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object BusyTimeLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
