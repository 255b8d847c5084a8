// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing): no Alipay client or
// network here, so every payment answers unpaid (resultStatus is not "9000").
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            if (paid) mapOf("resultStatus" to "9000", "result" to orderInfo, "memo" to "")
            else mapOf("resultStatus" to "6002", "result" to "", "memo" to "no Alipay client or network")

    companion object {
        // Set only by test code, to make payV2 answer paid; nothing in the app sets it.
        var paid = false
    }
}
