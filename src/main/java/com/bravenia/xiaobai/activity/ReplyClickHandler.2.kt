package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View

import com.bravenia.xiaobai.data.OrderInfoResult

import kotlinx.coroutines.experimental.CoroutineScope

class ReplyClickHandler(private val activity: OrderDetailActivity,
                        private val discoveryData: OrderInfoResult.OrderInfoBean.ExtendEvaluate) {

    suspend fun invoke(scope: CoroutineScope, view: View?) {
        var intent = Intent(activity, ReplyMemberActivity::class.java).apply {
            putExtra("id", discoveryData.evaluate_id)
        }
        // The overload taking an options Bundle exists only from API 16, so older devices use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 16) {
            // The reply result returns to the activity's onActivityResult with request code 1108.
            activity.startActivityForResult(intent, 1108, null)
        } else {
            activity.startActivityForResult(intent, 1108)
        }
    }

}
