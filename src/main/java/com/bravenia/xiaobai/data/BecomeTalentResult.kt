/*
 * Holds a non-null result string and a non-null msg string.
 */
package com.bravenia.xiaobai.data

data class BecomeTalentResult(var result:String,
                              var msg:String)
