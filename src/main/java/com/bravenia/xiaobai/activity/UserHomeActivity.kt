/*
 * Shows one talent's profile page. initData reads the talent id from the intent extras and closes
 * the screen if it is empty; otherwise it requests the talent's details and, on success, hands
 * them to initViews, which fills the video, the profile texts, the avatar and up to two comments.
 * Scrolling fades in the toolbar background and switches the back icon between black and white.
 * When the video player reports a play, the activity reports it to the server and, if the server
 * answers SUCCESS, posts a VideoNumAddEvent on the EventBus. The back key may first leave
 * fullscreen playback before it closes the screen.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.text.TextUtils
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.TalentIncResult
import com.bravenia.xiaobai.event.VideoNumAddEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.ListernerScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.commonlibrary.utils.DrawableUtil
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.ScreenUtil
import com.example.commonlibrary.utils.Utils
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

class UserHomeActivity : BaseActivity(), ListernerScrollView.OnScrollListener, JCVideoPlayerStandard.VideoPalyNumAddListener {
    /**
     * The player calls this only after initViews has registered the activity with
     * setVideoPalyNumAddListener, so talentId is already set by then. Errors are dropped, and the
     * event is posted only when the result equals SUCCESS.
     */
    override fun videoPalyNumAdd() {
        HttpMethods.get().addPlayTimes(object : Observer<HttpResult<Any>> {
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            override fun onNext(t: HttpResult<Any>) {
                if (t.result == BaseActivity.SUCCESS) {
                    EventBus.getDefault().post(VideoNumAddEvent())
                }
            }


        }, talentId);
    }

    /**
     * Set in initData from the intent extras. Reading it before initData runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var talentId : String

    /**
     * Made with mutate(), so the tints applied in onScroll do not change the shared state of the
     * back resource elsewhere in the app.
     */
    lateinit var backDrawable : Drawable

    override fun getlayoutRes() = R.layout.activity_user_home

    companion object {
        val TALENT_ID = "talentId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Above KITKAT the layout extends under a transparent status bar. On older versions the
        // view with id line is hidden instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else {
            findViewById<View>(R.id.line).visibility = View.GONE
        }
        (findViewById(R.id.toolbar_bg) as LinearLayout).alpha = 0f
    }

    override fun initData() {
        super.initData()
        // If the id is null or empty, the activity finishes and no request is made. The scroll
        // listener and the back drawable below are still set up in that case.
        talentId = intent.extras.getString(TALENT_ID)
        if (TextUtils.isEmpty(talentId)){
            finish()
        }else{
            HttpMethods.get().getTalentInc(object : Observer<HttpResult<TalentIncResult>>{
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: HttpResult<TalentIncResult>) {
                    // The views are filled only when the result is SUCCESS and talent_info is not
                    // null. Any other result shows msg as a toast, and onError does nothing.
                    if (t.result == BaseActivity.SUCCESS){
                        val talentInfo = t.datas?.talent_info
                        if (talentInfo != null) {
                            initViews(talentInfo)
                        }
                    }else{
                        toast(t.msg.toString())
                    }
                }
            }, talentId)

            (findViewById(R.id.detail_close) as ImageView).onClick {
                finish()
            }
        }
        (findViewById(R.id.scoller) as ListernerScrollView).setOnScrollListener(this);

        backDrawable = Utils.getDrawable(this, R.drawable.back).mutate()
        (findViewById(R.id.detail_close) as ImageView).setImageDrawable(backDrawable)
    }

    override fun onScroll(scrollY: Int) {
        App.instance.handler.postAtTime({
            // The scroll distance is measured against 120dp. For example, if 120dp is 360px, a
            // scrollY of 180 gives 0.5, and 360 gives 1.0.
            var percentage = scrollY / ScreenUtil.dip2px(120f).toFloat()

            // From half of that distance onward the icon is tinted white, below it black. Each
            // scroll event tints backDrawable afresh and sets the result on the close view.
            if (percentage >= 0.5f) {
                var tintDrawable = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.WHITE))
                (findViewById(R.id.detail_close) as ImageView).setImageDrawable(tintDrawable)
            } else {
                var tintDrawable = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.BLACK))
                (findViewById(R.id.detail_close) as ImageView).setImageDrawable(tintDrawable)
            }

            (findViewById(R.id.toolbar_bg) as LinearLayout).alpha = percentage
        }, 300)
    }

    private fun initViews(talentInfo : TalentIncResult.TalentInfoBean){
        // The thumbnail and the play listener are attached only when setUp returns true. Without
        // that, videoPalyNumAdd is never triggered from this player.
        val setUp = (findViewById(R.id.talent_video) as JCVideoPlayerStandard).setUp(talentInfo.talent_video, 0, "")
        if (setUp){
            Glide.with(this)
                    .load(talentInfo.talent_imgvideo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_video)
                    .crossFade()
                    .into((findViewById(R.id.talent_video) as JCVideoPlayerStandard).thumbImageView)
            (findViewById(R.id.talent_video) as JCVideoPlayerStandard).setVideoPalyNumAddListener(this)
        }
        (findViewById(R.id.talent_blood) as TextView).text = talentInfo.talent_blood
        (findViewById(R.id.talent_constellation) as TextView).text = talentInfo.talent_constellation
        (findViewById(R.id.talent_location) as TextView).text = talentInfo.talent_location
        (findViewById(R.id.talent_hometown) as TextView).text = talentInfo.talent_hometown
        (findViewById(R.id.talent_occupation) as TextView).text = talentInfo.talent_occupation
        Glide.with(this).load(talentInfo.talent_avatar).transform(GlideCircleTransform(this)).into(findViewById(R.id.user_avatar) as ImageView)
        (findViewById(R.id.talent_name) as TextView).text = talentInfo.talent_name
        (findViewById(R.id.talent_info) as TextView).text = talentInfo.talent_info
        // Only a talent_sex whose string form is "1" gives 男. Any other value, including null,
        // which becomes "null", gives 女.
        val sex = if (talentInfo.talent_sex.toString() == "1") "男" else "女"
        (findViewById(R.id.talent_sex) as TextView).text = "${sex} ${talentInfo.talent_age}岁"
        // Only entries 0 and 1 fill the two comment slots, and any later entries are ignored. When
        // the list is null, this whole block is skipped: neither section is hidden and the
        // all-comments button gets no click handler.
        val withIndex = talentInfo.extend_evaluate_goods?.withIndex()
        if (withIndex != null){
            for ((index, latestCommentList) in withIndex) {
                when(index){
                    0 -> {
                        Glide.with(this).load(latestCommentList.member_avatar).transform(GlideCircleTransform(this)).into(findViewById(R.id.member_avatar_1) as ImageView)
                        (findViewById(R.id.geval_addtime_1) as TextView).text = latestCommentList.geval_addtime
                        (findViewById(R.id.member_name_1) as TextView).text = latestCommentList.member_name
                        (findViewById(R.id.geval_content_1) as TextView).text = latestCommentList.geval_content
                    }
                    1 -> {
                        Glide.with(this).load(latestCommentList.member_avatar).transform(GlideCircleTransform(this)).into(findViewById(R.id.member_avatar_2) as ImageView)
                        (findViewById(R.id.geval_addtime_2) as TextView).text = latestCommentList.geval_addtime
                        (findViewById(R.id.member_name_2) as TextView).text = latestCommentList.member_name
                        (findViewById(R.id.geval_content_2) as TextView).text = latestCommentList.geval_content
                    }
                }
            }
            // An empty list hides the whole comment section, and a single entry hides only the
            // second slot. Two or more entries leave both slots visible.
            when(talentInfo.extend_evaluate_goods?.size){
                0 -> {
                    (findViewById(R.id.allevaluate) as LinearLayout).visibility = View.GONE
                }
                1 -> {
                    (findViewById(R.id.evaluate_2) as LinearLayout).visibility = View.GONE
                }
            }

            (findViewById(R.id.getallevaluate) as Button).onClick {
                // The id goes in under DetailSecondActivity.TALENT_ID. The same bundle is used as
                // the intent extras and, on JELLY_BEAN and later, also as the startActivity
                // options.
                val options = Bundle()
                options.putString(DetailSecondActivity.TALENT_ID, talentId)
                val intent = Intent(this@UserHomeActivity, CommentsDetailActivity::class.java)
                intent.putExtras(options)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, options)
                } else {
                    startActivity(intent)
                }
            }
        }
    }
    /**
     * JCVideoPlayerManager.listener() is null when no player is registered with the manager; in
     * that case back simply finishes.
     */
    override fun onBackPressed() {
        if (JCVideoPlayerManager.listener() != null) {
            val videoPlayer = JCVideoPlayerManager.listener() as JCVideoPlayer
            // Only while playing on screen 1 does back leave fullscreen. In every other case the
            // activity closes.
            if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING && videoPlayer.currentScreen == 1) {
                videoPlayer.autoQuitFullscreen()
            } else {
                finish()
            }
        }else{
            finish()
        }
    }

}
