/*
 * Switches a moment's content between a six-line collapsed view and full length, and swaps the
 * toggle label to match.
 */
package com.bravenia.xiaobai.fragment

import android.widget.TextView
import com.bravenia.xiaobai.R
import io.github.rockerhieu.emojicon.EmojiconTextView

//全文展示
class ShowAllToggle(private val adapter: DynamicFragmentAdapter, private val contentTextView: EmojiconTextView, private val showAll: TextView, private val position: Int) {
    fun toggle() {
        // Any limit above six counts as expanded.
        if (contentTextView.maxLines > 6) {
            //收起
            showAll.setText(R.string.all_tv)
            contentTextView.maxLines = 6
            adapter.notifyItemRangeChanged(position,0)
        } else {
            //展开
            contentTextView.maxLines = Integer.MAX_VALUE
            showAll.setText(R.string.shouqi)
        }
    }
}
