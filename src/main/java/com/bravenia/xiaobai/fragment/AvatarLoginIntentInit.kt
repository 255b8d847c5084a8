/*
 * Leaves any Intent passed to invoke exactly as it arrives.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object AvatarLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
