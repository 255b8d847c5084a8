package com.bravenia.xiaobai.activity

import android.view.View

import com.bravenia.xiaobai.utils.PopWindowUtil

class ShowDeletePop(val owner: InitDataAdapter, val position: Int, val momentsId: String) {
    operator fun invoke(v: View?) {
        // No delete popup is shown while the user is refreshing the list.
        if (owner.activity.isUserRefeshing())
            return
        PopWindowUtil.showDelPop(DelPopInterface(this), owner.activity)
    }
}
