/*
 * Pairs a list of Expend records with a PageInfo in mutable data classes, so equals, hashCode,
 * toString and copy compare or copy every constructor field.
 */
package com.bravenia.xiaobai.data

data class OutComeData(
    var expendList: List<Expend>,
    var pageInfo: PageInfo
) {
    /**
     * Every field is a non-null String except pdc_payment_state, which is an Int.
     */
    data class Expend(
        var pdc_id: String,
        var pdc_sn: String,
        var pdc_type: String,
        var pdc_user_id: String,
        var pdc_user_name: String,
        var pdc_amount: String,
        var pdc_bank_name: String,
        var pdc_bank_no: String,
        var pdc_bank_user: String,
        var pdc_add_time: String,
        var pdc_finish_time: String,
        var pdc_payment_time: String,
        var pdc_payment_state: Int,
        var pdc_payment_admin: String
    )

    data class PageInfo(
        var hasmore: Boolean,
        var page_total: Int
    )
}
