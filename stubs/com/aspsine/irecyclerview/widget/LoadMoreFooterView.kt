// Stand-in for com.aspsine.irecyclerview.widget.LoadMoreFooterView: the list's last row, showing the load-more status in words.
package com.aspsine.irecyclerview.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView

class LoadMoreFooterView(context: Context) : TextView(context) {
    /**
     * Lacks the ERROR status that the library's footer also has.
     */
    enum class Status { GONE, LOADING, THE_END }

    var status = Status.GONE
        set(value) {
            field = value
            text = when (value) { Status.LOADING -> "加载中…"; Status.THE_END -> "没有更多了"; Status.GONE -> "" }
        }

    init {
        gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }
}
