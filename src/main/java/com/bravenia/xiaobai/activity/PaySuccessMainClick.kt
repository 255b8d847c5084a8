/*
 * Click handler that opens MainActivity from the order detail screen, with the intent flagged by
 * MainActivityIntentSetter.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.view.View

internal class PaySuccessMainClick(private val activity:OrderDetailActivity):(View) -> Unit {
    /**
     * 打开主页并切换到第三页
     */
    override fun invoke(it: View)  {
        // The overload that takes an options bundle needs API 16, and a request code of -1 means
        // no result is delivered back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(Intent(activity, MainActivity::class.java).apply(MainActivityIntentSetter),-1,null)
        } else {
            activity.startActivityForResult(Intent(activity, MainActivity::class.java).apply(MainActivityIntentSetter), -1)
        }
    }
}
