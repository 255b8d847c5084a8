/*
 * An intent initializer whose invoke leaves the given Intent unchanged.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object AboutUsIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
