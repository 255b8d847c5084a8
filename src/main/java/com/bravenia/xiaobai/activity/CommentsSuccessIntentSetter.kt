/*
 * Leaves the given intent untouched, so applying it adds no extras.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

internal object CommentsSuccessIntentSetter : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {}
}
