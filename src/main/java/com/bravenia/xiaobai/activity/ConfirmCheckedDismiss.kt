/*
 * A suspending click action that sets the given compound button back to checked and dismisses the
 * dialog. It uses neither the coroutine scope nor the clicked view.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.CompoundButton

import com.example.commonlibrary.widget.MyAlertDialog

import kotlinx.coroutines.CoroutineScope

class ConfirmCheckedDismiss : suspend CoroutineScope.(View?) -> Unit {
    private val attentionBox: CompoundButton
    private val showDialog: MyAlertDialog

    constructor(attentionBox: CompoundButton, showDialog: MyAlertDialog) {
        this.attentionBox = attentionBox
        this.showDialog = showDialog
    }

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Setting isChecked fires the box's change listener whenever the state actually changes.
        attentionBox.isChecked = true
        showDialog.dismiss()
    }
}
