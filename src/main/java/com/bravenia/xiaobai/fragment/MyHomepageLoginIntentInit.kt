/*
 * An intent initializer that makes no change to the passed Intent.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object MyHomepageLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
