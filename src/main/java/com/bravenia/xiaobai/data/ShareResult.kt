/*
 * Holds one mutable url string, with data-class equality and copy.
 */
package com.bravenia.xiaobai.data

data class ShareResult(var url:String)
