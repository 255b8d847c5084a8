// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing): no Alipay client or
// network here, so every payment answers unpaid (resultStatus is not "9000").
package com.alipay.sdk.app

import android.app.Activity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            if (paid) mapOf("resultStatus" to "9000", "result" to orderInfo, "memo" to "").also { notifyPaid(orderInfo) }
            else mapOf("resultStatus" to "6002", "result" to "", "memo" to "no Alipay client or network")

    /** As Alipay does once a buyer has paid: posts the trade's success to the order's notify_url. */
    private fun notifyPaid(orderInfo: String) {
        val p = orderInfo.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val c = URL(p["notify_url"] ?: return).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.write(listOf("out_trade_no", "total_amount").joinToString("&", postfix = "&trade_status=TRADE_SUCCESS") {
            it + "=" + URLEncoder.encode(p[it].orEmpty(), "UTF-8") }.toByteArray())
        c.inputStream.close()
    }

    companion object {
        // Set only by test code, to make payV2 answer paid; nothing in the app sets it.
        var paid = false
    }
}
