/*
 * Closes the given popup window each time it is invoked as a view click handler.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow

internal class BigPicDismissClick(private val popupWindow: PopupWindow):(View) -> Unit{
    override fun invoke(view: View) {
        popupWindow.dismiss()
    }
}
