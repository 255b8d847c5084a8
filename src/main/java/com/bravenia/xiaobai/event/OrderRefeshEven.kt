package com.bravenia.xiaobai.event

/**
 * Has no fields, so it only asks for a refresh and names no specific order.
 */
class OrderRefeshEven {
    //OrderRefeshEven 我的订单页刷新
}
