/*
 * An intent initializer with an empty invoke; no extras are added.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object MyDynamicIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
