/*
 * An intent initializer that adds nothing to the Intent it receives.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object CommentsManagementLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
