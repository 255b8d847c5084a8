package com.bravenia.xiaobai.constant

enum class State (val value:Int){
    /**
     * Look up by value, not ordinal; the codes are 10, 30 and 40, not 0 to 2.
     */
    ORDER_OBLIGATION(10),//待付款
    ORDER_PAYMENT(30),//进行中
    ORDER_FINISHI(40)//已完成
}
