/*
 * Adapts PopupWindow.dismiss into the suspend click-handler shape, dismissing the window whatever
 * view is passed.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow

import kotlinx.coroutines.CoroutineScope

internal class TopayDismissHandler (private val window: PopupWindow) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        window.dismiss()
    }
}
