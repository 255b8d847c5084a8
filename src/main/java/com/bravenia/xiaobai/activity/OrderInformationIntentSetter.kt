/*
 * Leaves the given intent untouched, so applying it adds nothing.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

internal object OrderInformationIntentSetter : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {}
}
