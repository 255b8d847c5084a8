/*
 * An intent setup block whose invoke leaves the intent unchanged.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

object HeadViewIntentBlock4 : (Intent)->Unit {
    operator override fun invoke(intent: Intent) {}
}
