/*
 * Shows the delete popup for a moment, with a MomentsDelCallback wrapping this handler.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.bravenia.xiaobai.utils.PopWindowUtil
import kotlinx.coroutines.CoroutineScope

class ShowDeletePop(val owner: DynamicMomentsAdapter, val position: Int, val momentsId: String) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // While the user is refreshing, the tap is ignored.
        if (owner.activity.isUserRefeshing)
            return
        PopWindowUtil.showDelPop(MomentsDelCallback(this), owner.activity)
    }
}
