/*
 * An intent setup block that adds the boolean extra "onlyfinsh" with the value true.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

object FinishOnlyIntentBlock : (Intent)->Unit {
    operator override fun invoke(intent: Intent) { intent.putExtra("onlyfinsh", true) }
}
