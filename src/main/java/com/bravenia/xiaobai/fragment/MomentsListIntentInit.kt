/*
 * Function object applied to the homepage intent before start; invoke leaves it unchanged.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object MomentsListIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {

    }

}
