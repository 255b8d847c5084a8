/*
 * Marks an intent with MainActivity.TOTHIRDPAGE set to true before it is started.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

internal object MainActivityIntentSetter: (Intent) -> Unit{
    override fun invoke(intent: Intent) {
        intent.putExtra(MainActivity.TOTHIRDPAGE, true)
    }
}
