// Stand-in for fm.jiecao.jcvideoplayer_lib (JCVideoPlayer, JCVideoPlayerStandard, JCVideoPlayerManager) as in the
// app's fork with a play-count listener: a view showing the video's thumbnail and a start button. It plays no video
// (no renderer); a tap on start makes it the current player in state PLAYING and counts one play.
package fm.jiecao.jcvideoplayer_lib

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

open class JCVideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    protected var url: String? = null
    open var currentState = CURRENT_STATE_NORMAL
    var currentScreen = 0

    /** Takes the video; false when there is none. */
    fun setUp(url: String?, screen: Int, vararg objects: Any): Boolean {
        if (url.isNullOrEmpty()) return false
        if (JCVideoPlayerManager.listener() === this) releaseAllVideos()
        this.url = url
        currentScreen = screen
        return true
    }

    /** Never full screen here, so this only resets the screen mode. */
    fun autoQuitFullscreen() {
        currentScreen = 0
    }

    companion object {
        const val CURRENT_STATE_NORMAL = 0
        const val CURRENT_STATE_PLAYING = 2

        /** Stops the current player. */
        fun releaseAllVideos() {
            JCVideoPlayerManager.current?.currentState = CURRENT_STATE_NORMAL
            JCVideoPlayerManager.current = null
        }
    }
}

class JCVideoPlayerStandard(context: Context, attrs: AttributeSet?) : JCVideoPlayer(context, attrs) {
    interface VideoPalyNumAddListener {
        fun videoPalyNumAdd()
    }

    val thumbImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val startButton = Button(context).apply { text = "播放" }
    private var playNumListener: VideoPalyNumAddListener? = null

    override var currentState
        get() = super.currentState
        set(value) {
            super.currentState = value
            startButton.visibility = if (value == CURRENT_STATE_PLAYING) GONE else VISIBLE
        }

    init {
        addView(thumbImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(startButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        startButton.setOnClickListener {
            if (url != null && currentState != CURRENT_STATE_PLAYING) {
                releaseAllVideos()
                JCVideoPlayerManager.current = this
                currentState = CURRENT_STATE_PLAYING
                playNumListener?.videoPalyNumAdd()
            }
        }
    }

    fun setVideoPalyNumAddListener(listener: VideoPalyNumAddListener) {
        playNumListener = listener
    }
}

object JCVideoPlayerManager {
    internal var current: JCVideoPlayer? = null

    /** The player that is playing, if any. */
    fun listener() = current
}
