/*
 * Dismisses its MyAlertDialog on invoke; the coroutine scope and clicked view play no part.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.example.commonlibrary.widget.MyAlertDialog

import kotlinx.coroutines.CoroutineScope

class ConfirmDismissHandler2(private val dialog: MyAlertDialog) {

    suspend fun invoke(scope: CoroutineScope, view: View?) {
        dialog.dismiss()
    }

}
