/*
 * A function object that takes an Intent and does nothing with it.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

object HeadViewIntentAction2:(Intent) -> Unit {
    override fun invoke(intent: Intent) {

    }
}
