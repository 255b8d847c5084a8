/*
 * Invoke is empty, so the Intent reaches its target with no added data.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object MyHomepageIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
