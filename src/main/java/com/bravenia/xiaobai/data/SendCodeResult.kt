/*
 * Carries a single read-only mcode string that is fixed once constructed.
 */
package com.bravenia.xiaobai.data

data class SendCodeResult (
        val mcode:String
)
