/*
 * Holds one outcome record's detail as a single nested ExpendInfoBean of plain values.
 */
package com.bravenia.xiaobai.data

data class OutcomeDetailData(val expendInfo: ExpendInfoBean) {
    /**
     * Only pdc_payment_time is a var, so it alone can be reassigned after construction; the add
     * time is a Long, while the payment time is a String.
     */
    data class ExpendInfoBean(val pdc_id: String,
                              val pdc_sn: String,
                              val pdc_type: String,
                              val pdc_user_id: String,
                              val pdc_user_name: String,
                              val pdc_amount: String,
                              val pdc_bank_name: String,
                              val pdc_bank_no: String,
                              val pdc_bank_user: String,
                              val pdc_add_time: Long,
                              var pdc_payment_time: String,
                              val pdc_payment_state: Int,
                              val pdc_payment_admin: String)
}
