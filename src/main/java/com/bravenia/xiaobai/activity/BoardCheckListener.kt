/*
 * Switches MyHomepagActivity's input area between the soft keyboard and the emoji grid whenever
 * the user toggles a compound button. Checking the button focuses board_ed, shows the keyboard and
 * hides ronggridview. Unchecking hides the keyboard, then 250 ms later shows board_rl and the grid
 * and focuses board_ed again.
 */
package com.bravenia.xiaobai.activity

import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import com.bravenia.xiaobai.R
import com.example.commonlibrary.utils.KeyboardUtils

import io.github.rockerhieu.emojicon.EmojiconEditText
import io.github.rockerhieu.emojicon.EmojiconGridView

class BoardCheckListener : CompoundButton.OnCheckedChangeListener {
    var activity: MyHomepagActivity

    constructor(activity: MyHomepagActivity) {
        this.activity = activity
    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes made while the button is not pressed, such as setting isChecked from code, are
        // ignored.
        if (buttonView.isPressed) {
            if (isChecked) {
                activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
                KeyboardUtils.showKeyboard(activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                activity.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.GONE
            } else {
                KeyboardUtils.hideKeyboard(activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                // The grid and board_rl appear only after the keyboard hide has been requested,
                // 250 ms later. Handler() posts to the calling thread's looper.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
                        activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
                        activity.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.VISIBLE
                    }
                }, 250)
            }
        }
    }

}
