/*
 * Starts the busy-time lookup for a talent when the check-date view is clicked, passing a new
 * HeadViewBusyTimeObserver that reads the activity, prices and people limit back from this
 * handler.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.bravenia.xiaobai.data.TalentDetailData
import com.bravenia.xiaobai.http.HttpMethods
import kotlinx.coroutines.CoroutineScope

class HeadViewCheckDateHandler(val activity: MyHomepagActivity, val talentPrices: String,
                               val talentLimitPeopel: Int,
                               val talentInfo: TalentDetailData.TalentInfo) : suspend CoroutineScope.(View?) -> Unit {
    /**
     * The coroutine scope is ignored, and a click behaves the same whichever path calls it.
     */
    override suspend fun invoke(scope: CoroutineScope, view: View?) = onClick(view)

    fun onClick(view: View?) {
        HttpMethods.get().getBusyTime(HeadViewBusyTimeObserver(this), talentInfo.talent_id)
    }
}
