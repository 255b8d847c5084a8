package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow

import kotlinx.coroutines.experimental.CoroutineScope

internal class TopayDismissHandler (private val window: PopupWindow) {
    /**
     * Closes the popup whatever view was clicked; the view may be null and is never read.
     */
    suspend fun CoroutineScope.invoke(view: View?) {
        window.dismiss()
    }
}
