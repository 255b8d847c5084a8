/*
 * Leaves the Intent it is given as it is; invoke has no body.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object MyDynamicLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
