/*
 * Holds one order record, with its buyer, goods, payment and amount details, as a plain value type
 * that has no behaviour beyond what a data class generates.
 */
package com.bravenia.xiaobai.data

/**
 * Every parameter is non-null and has no default, so all must be given. Amounts and times are
 * stored as strings, and only pdc_payment_state is an Int. Because the fields are var, reassigning
 * one changes equals and hashCode.
 */
data class Income(
        var order_id:String,
        var order_sn:String,
        var pay_sn:String,
        var talent_id:String,
        var talent_name:String,
        var talent_avatar:String,
        var buyer_id:String,
        var buyer_name:String,
        var buyer_mobile:String,
        var goods_name:String,
        var goods_image:String,
        var add_time:String,
        var payment_code:String,
        var payment_time:String,
        var finnshed_time:String,
        var codepwd_time:String,
        var order_amount:String,
        var order_time:String,
        var order_joiner:String,
        var evaluation_state:String,
        var order_state:String,
        var lock_state:String,
        var pdc_payment_state:Int,
        var delete_state:String,
        var refund_amount:String,
        var code_pwd:String,
        var trade_no:String,
        var real_amount:String,
        var is_send:String,
        var commis_money:String

)
