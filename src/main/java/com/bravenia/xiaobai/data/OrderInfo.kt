/*
 * Wraps one nullable orderInfo string, which stays null until a caller assigns it.
 */
package com.bravenia.xiaobai.data

class OrderInfo {

    var orderInfo: String? = null
}
