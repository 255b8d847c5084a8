/*
 * Wraps a mutable ArrayList of talent_time strings in a data class.
 */
package com.bravenia.xiaobai.data

data class BusyTimeData(var talent_time:ArrayList<String>)
