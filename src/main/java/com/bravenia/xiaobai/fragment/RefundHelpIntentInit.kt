/*
 * Its invoke does nothing, so the Intent is left unchanged.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object RefundHelpIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
