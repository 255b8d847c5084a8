/*
 * Toggles a content text view between six visible lines and no line limit, switching the companion
 * label's text to match.
 */
package com.bravenia.xiaobai.activity

import android.widget.TextView
import com.bravenia.xiaobai.R
import io.github.rockerhieu.emojicon.EmojiconTextView

internal fun toggleExpand(contentTextView: EmojiconTextView, showAll: TextView) {
    if (contentTextView.maxLines > 6) {
        showAll.setText(R.string.all_tv)
        contentTextView.maxLines = 6
    } else {
        contentTextView.maxLines = Integer.MAX_VALUE
        showAll.setText(R.string.shouqi)
    }
}
