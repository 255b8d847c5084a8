/*
 * Click handler that calls ToOrderComplete on the order detail activity and then dismisses the
 * alert dialog.
 */
package com.bravenia.xiaobai.activity

import android.view.View

import com.example.commonlibrary.widget.MyAlertDialog

import kotlinx.coroutines.CoroutineScope

class OrderCompleteClickHandler(private val dialog: MyAlertDialog, private val activity: OrderDetailActivity){

    suspend fun CoroutineScope.onClick(view: View?) {
        activity.ToOrderComplete()
        dialog.dismiss()
    }
}
