/*
 * A stateless Intent initializer that leaves the given Intent unchanged.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object EmptyIntentInit: (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // noop
    }
}
