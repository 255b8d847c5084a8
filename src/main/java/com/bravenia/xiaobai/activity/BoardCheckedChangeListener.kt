/*
 * Switches the board text field between the soft keyboard and an emoji grid when the user presses
 * a compound button. Checked shows the keyboard and hides the grid. Unchecked hides the keyboard,
 * then after 250 ms shows the board layout, the field's focus and the grid.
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

class BoardCheckedChangeListener(private val activity: MyOurDynamicActivity) :CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only a change made by a user press is handled, so calling setChecked from code changes
        // nothing on screen.
        if (buttonView.isPressed) {
            if (isChecked) {
                // Focus goes to the field before the keyboard is shown, so the keyboard types into
                // this field.
                activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
                KeyboardUtils.showKeyboard(activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                activity.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.GONE
            } else {
                KeyboardUtils.hideKeyboard(activity, activity.findViewById<EmojiconEditText>(R.id.board_ed))
                // show the emoji grid once the keyboard has gone
                Handler().postDelayed({
                    // The board layout is shown here because DynamicMomentsAdapter hides it each
                    // time it binds a row.
                    activity.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
                    activity.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()
                    activity.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.VISIBLE
                }, 250
                )
            }
        }
    }
}
