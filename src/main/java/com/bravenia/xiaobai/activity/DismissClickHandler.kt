/*
 * Click handler that closes the given alert dialog and ignores the clicked view.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.example.commonlibrary.widget.MyAlertDialog

import kotlinx.coroutines.CoroutineScope

class DismissClickHandler(private val dialog: MyAlertDialog){

    suspend fun CoroutineScope.onClick(view: View?) {
        dialog.dismiss()
    }
}
