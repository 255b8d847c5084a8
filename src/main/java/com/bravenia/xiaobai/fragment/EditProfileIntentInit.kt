/*
 * An Intent initializer whose invoke puts no extras on the Intent.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object EditProfileIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
