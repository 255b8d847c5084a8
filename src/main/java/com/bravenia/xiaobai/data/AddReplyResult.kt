/*
 * Wraps a single non-null reply_id string in a data class.
 */
package com.bravenia.xiaobai.data

data class AddReplyResult(var reply_id:String)
