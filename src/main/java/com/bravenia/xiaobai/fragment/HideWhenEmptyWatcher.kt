/*
 * Keeps an optional TextView visible only while the watched text is non-empty, and hides it with
 * GONE when the text is null or empty. A null textView makes every change a no-op.
 */
package com.bravenia.xiaobai.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

class HideWhenEmptyWatcher(private val textView: TextView?) :TextWatcher{

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // Only afterTextChanged acts, on the whole final text; the per-change callbacks stay
        // empty.
        if (editable == null || editable.length == 0) {
            if (textView != null)
                textView.visibility = View.GONE
        } else {
            if (editable.toString().length > 0) {
                textView?.visibility = View.VISIBLE
                return
            } else {
                if (textView != null)
                    textView.visibility = View.GONE
            }
        }
    }
}
