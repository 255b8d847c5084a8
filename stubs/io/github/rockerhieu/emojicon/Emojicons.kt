// Stand-in for the views of io.github.rockerhieu.emojicon (EmojiconEditText, EmojiconTextView, EmojiconGridView,
// EmojiconPage): emoji are shown as system-font text, so the text views are plain EditText / TextView.
package io.github.rockerhieu.emojicon

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import io.github.rockerhieu.emojicon.emoji.Emojicon

class EmojiconEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)

class EmojiconTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)

/** One page of emoji: type 1 (people) with no data means the built-in faces. */
class EmojiconPage(val type: Int, val data: Array<Emojicon>?, val isUseSystemDefaults: Boolean, val icon: Int)

/** A grid of emoji; tapping one hands it to the listener. */
class EmojiconGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {
    private var emojis = emptyList<Emojicon>()
    private var listener: EmojiconGridFragment.OnEmojiconClickedListener? = null

    init {
        numColumns = 7
        setOnItemClickListener { _, _, position, _ -> listener?.onEmojiconClicked(emojis[position]) }
    }

    fun setEmojiData(type: Int, data: Array<Emojicon>?, useSystemDefaults: Boolean) {
        emojis = data?.toList() ?: (0x1F600..0x1F64F).map { Emojicon(String(Character.toChars(it))) }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, emojis.map { it.emoji })
    }

    fun setOnEmojiconClickedListener(listener: EmojiconGridFragment.OnEmojiconClickedListener) {
        this.listener = listener
    }
}
