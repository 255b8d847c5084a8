/*
 * The given Intent passes through invoke without any change.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object EditProfileLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
