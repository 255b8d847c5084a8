/*
 * Carries two mutable integer counts, moments and new_msg, compared by value.
 */
package com.bravenia.xiaobai.data

data class SumData(var moments: Int, var new_msg: Int)
