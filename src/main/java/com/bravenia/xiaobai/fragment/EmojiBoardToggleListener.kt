/*
 * Switches the reply board between the soft keyboard and the emoji grid when the toggle is pressed
 * by the user. Checking focuses board_ed, shows the keyboard and hides the grid. Unchecking hides
 * the keyboard and, after a delay, shows the board with the grid.
 */
package com.bravenia.xiaobai.fragment

import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.bravenia.xiaobai.R
import com.example.commonlibrary.utils.KeyboardUtils
import io.github.rockerhieu.emojicon.EmojiconEditText
import io.github.rockerhieu.emojicon.EmojiconGridView

class EmojiBoardToggleListener(private val fragment: DynamicFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean){
        // Only changes made by a touch pass this check, so setting isChecked from code does not
        // switch the keyboard or the grid.
        if (buttonView.isPressed) {
            if (isChecked){

                fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed).requestFocus()

                KeyboardUtils.showKeyboard(fragment.mActivity!!, fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
                fragment.view!!.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.GONE
            } else {
                KeyboardUtils.hideKeyboard(fragment.mActivity!!, fragment.view!!.findViewById<EmojiconEditText>(R.id.board_ed))
                // The board and grid appear 250 ms after the keyboard hide is requested. The safe
                // calls let the delayed block do nothing if the fragment's view is gone by then.
                Handler().postDelayed({
                    fragment.view?.findViewById<LinearLayout>(R.id.board_rl)?.visibility = View.VISIBLE
                    fragment.view?.findViewById<EmojiconEditText>(R.id.board_ed)?.requestFocus()
                    fragment.view?.findViewById<EmojiconGridView>(R.id.ronggridview)?.visibility = View.VISIBLE
                }, 250)
            }
        }
    }
}
