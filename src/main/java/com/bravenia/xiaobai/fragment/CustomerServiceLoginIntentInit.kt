/*
 * Invoke has an empty body, leaving the given Intent untouched.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

object CustomerServiceLoginIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
    }

}
