// Stand-in for io.github.rockerhieu.emojicon.EmojiconGridFragment: the app uses only its click listener interface
// (given to EmojiconGridView), never the fragment itself.
package io.github.rockerhieu.emojicon;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
