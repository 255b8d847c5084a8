/*
 * Carries only an order's order_id, which stays null until set.
 */
package com.bravenia.xiaobai.data

class OrderResult {

    var order_id: String? = null

}
