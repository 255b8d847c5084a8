/*
 * Its invoke is empty, so the passed Intent gets no extras.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object CommentsManagementIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
