/*
 * Carries the details of one income order by wrapping a single IncomeInfoBean, whose fields
 * include amounts, times and states, all kept as strings.
 */
package com.bravenia.xiaobai.data

/**
 * The incomeInfo reference cannot be reassigned, but every field of the bean is var, so its
 * contents can still change after construction.
 */
class IncomeDetailData(val incomeInfo: IncomeInfoBean) {

    /**
     * As a data class, equals, hashCode and copy cover every constructor field. No field has a
     * default, so all must be given. Amounts stay strings and must be parsed before any
     * arithmetic.
     */
    data class IncomeInfoBean(
        var order_id: String,
        var order_sn: String,
        var pay_sn: String,
        var talent_id: String,
        var talent_name: String,
        var buyer_id: String,
        var buyer_name: String,
        var buyer_mobile: String,
        var goods_id: String,
        var goods_name: String,
        var goods_image: String,
        var goods_info: String,
        var add_time: String,
        var payment_code: String,
        var payment_time: String,
        var finnshed_time: String,
        var codepwd_time: String,
        var order_amount: String,
        var order_time: String,
        var order_joiner: String,
        var evaluation_state: String,
        var order_state: String,
        var lock_state: String,
        var delete_state: String,
        var refund_amount: String,
        var code_pwd: String,
        var trade_no: String,
        var real_amount: String,
        var is_send: String
    )
}
