/*
 * A data class holding one mutable Int sum; equality and hashing use that value.
 */
package com.bravenia.xiaobai.event

data class NewMessageEvent(var sum: Int)
