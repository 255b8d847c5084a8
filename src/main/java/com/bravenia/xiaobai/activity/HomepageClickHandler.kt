/*
 * Opens MyHomepagActivity from the order detail screen, passing the order's talent_id under the
 * "talentId" extra.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View

import com.bravenia.xiaobai.data.OrderInfoResult

import kotlinx.coroutines.CoroutineScope

class HomepageClickHandler(private val activity: OrderDetailActivity,
                           private val orderInfo: OrderInfoResult.OrderInfoBean) {

    suspend fun invoke(scope: CoroutineScope, view: View?) {
        var intent = Intent(activity, MyHomepagActivity::class.java).apply {
            putExtra("talentId", orderInfo.talent_id)
        }
        // API 16 and later use the overload with a null options Bundle; older versions call the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A negative request code means no result comes back to onActivityResult.
            activity.startActivityForResult(intent, -1, null)
        } else {
            activity.startActivityForResult(intent, -1)
        }
    }

}
