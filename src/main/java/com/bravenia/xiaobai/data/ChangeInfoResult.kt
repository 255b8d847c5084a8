/*
 * Wraps a single non-null token string in a data class.
 */
package com.bravenia.xiaobai.data

data class ChangeInfoResult (var token:String)
