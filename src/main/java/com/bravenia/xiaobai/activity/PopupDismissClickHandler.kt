/*
 * Click handler that dismisses the given popup window, whichever view was clicked.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow

import kotlinx.coroutines.CoroutineScope

class PopupDismissClickHandler(private val window: PopupWindow){

    suspend fun CoroutineScope.onClick(view: View?) {
        window.dismiss()
    }
}
