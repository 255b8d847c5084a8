/*
 * Shows one talent's detail screen. It reads the talent id from the launching intent and requests
 * the detail record. It fills the video player, profile text, up to two reviews and the follow
 * label, then wires buttons that open comment, calendar, share, user-home and login screens. Play
 * counts travel from the player callback through addPlayTimes and an EventBus event back to the
 * on-screen counter. myIsAttention holds the follow state shared by the follow button, its
 * confirmation dialog and toAttention, and changes only after a successful server reply.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.GoodsDetailResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.VideoNumAddEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.ListernerScrollView
import com.bravenia.xiaobai.view.RecycleViewDivider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.commonlibrary.utils.DrawableUtil
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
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
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Acts as the scroll listener that fades the toolbar and re-tints its icons, and as the video
 * player's play-count listener once initViews registers it.
 */
class DetailSecondActivity : BaseActivity(), ListernerScrollView.OnScrollListener, JCVideoPlayerStandard.VideoPalyNumAddListener {
    /**
     * Called by the player after initViews registers this activity. It reports one play for
     * talentId and, only on a SUCCESS result, posts VideoNumAddEvent so the subscriber below bumps
     * the visible counter. Network errors and non-success results are ignored, so the counter
     * stays unchanged.
     */
    override fun videoPalyNumAdd() {
        HttpMethods.get().addPlayTimes(object : Observer<HttpResult<Any>> {
            override fun onComplete() {}

            override fun onError(e: Throwable) {}

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: HttpResult<Any>) {
                if (t.result == BaseActivity.SUCCESS) {
                    EventBus.getDefault().post(VideoNumAddEvent())
                }
            }

        }, talentId)
    }

    /**
     * Runs on the main thread as ThreadMode.MAIN requests and adds one to the displayed play
     * count. For example, "41" becomes "42".
     */
    @Subscriber(mode = ThreadMode.MAIN)
    fun videoPalyNumAdd(videoNumAddEvent: VideoNumAddEvent) {
        // If the current text is not a plain integer, such as an empty string, toInt throws and
        // the exception is swallowed, so the text is left as it was.
        try {
            var playTime = (findViewById(R.id.talent_video_times) as TextView).text.toString().toInt()
            (findViewById(R.id.talent_video_times) as TextView).text = (++playTime).toString()
        } catch (e: Exception) {

        }
    }

    override fun getlayoutRes(): Int {
        return R.layout.activiy_second_detail;
    }

    companion object {
        /**
         * Intent extra key under which this screen receives the talent id; the same key is reused
         * when forwarding the id to CommentsDetailActivity.
         */
        val TALENT_ID: String = "talentId"
    }

    /**
     * Empty until initData reads the intent. An empty value makes the screen finish, and
     * show_user_detail does nothing.
     */
    var talentId = ""
    /**
     * 0 means not followed and any other value means followed. It decides whether the follow
     * button calls the server directly or asks for confirmation first.
     */
    var myIsAttention = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On versions above KitKat the content is drawn behind a transparent status bar and the
        // divider line is shown; otherwise the line is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT;
            findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line).visibility = View.GONE
        }
        (findViewById(R.id.toolbar_bg) as LinearLayout).alpha = 0.toFloat();
    }

    /**
     * Without a non-empty id the activity closes before any request is made. Otherwise the loading
     * dialog is shown on subscribe and dismissed on either completion or error.
     */
    override fun initData() {
        super.initData();
        talentId = intent.extras?.getString(TALENT_ID) ?: ""
        if (TextUtils.isEmpty(talentId)) {
            finish()
        } else {
            HttpMethods.get().getGoodsId(object : Observer<HttpResult<GoodsDetailResult>> {
                override fun onComplete() {
                    dismissDialog()
                }

                override fun onError(e: Throwable) {
                    dismissDialog()
                    Toast.makeText(this@DetailSecondActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                }

                override fun onSubscribe(d: Disposable) {
                    showDialog()
                }

                // Views are filled only for a SUCCESS result with non-null talent_info. Any other
                // result shows the server's message, and a SUCCESS without talent_info leaves the
                // layout untouched.
                override fun onNext(t: HttpResult<GoodsDetailResult>) {
                    if (t.result == BaseActivity.SUCCESS) {
                        val datas = t.datas.talent_info
                        if (datas != null) {
                            initViews(datas)
                        }
                    } else {
                        toast(t.msg)
                    }
                }
            }, talentId)
            (findViewById(R.id.detail_close) as ImageView).onClick {
                finish()
            }
        }
    }

    /**
     * Set in initViews from mutated copies of the icon resources. Tinting them in onScroll
     * therefore does not alter the constant state that other drawables from the same resources
     * share.
     */
    lateinit var backDrawable: Drawable
    lateinit var rightDrawable: Drawable

    fun initViews(goodsDetailResult: GoodsDetailResult.TalentInfo) {
        // setUp's return value gates the thumbnail and the play-count listener, so a video the
        // player does not accept gets neither.
        val setUp = (findViewById(R.id.talent_video) as JCVideoPlayerStandard).setUp(goodsDetailResult.talent_video, 0, "")
        if (setUp) {
            Glide.with(this)
                    .load(goodsDetailResult.talent_imgvideo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_video)
                    .crossFade()
                    .into((findViewById(R.id.talent_video) as JCVideoPlayerStandard).thumbImageView)
            (findViewById(R.id.talent_video) as JCVideoPlayerStandard).setVideoPalyNumAddListener(this)
        }
        Glide.with(this)
                .load(goodsDetailResult.talent_avatar)
                .transform(GlideCircleTransform(this))
                .into(findViewById(R.id.user_avatar) as ImageView)
        (findViewById(R.id.talent_name) as TextView).text = goodsDetailResult.talent_name
        (findViewById(R.id.talent_info) as TextView).text = goodsDetailResult.talent_info
        (findViewById(R.id.goods_name) as TextView).text = goodsDetailResult.talent_title
        (findViewById(R.id.talent_occupation) as TextView).text = goodsDetailResult.talent_occupation
        (findViewById(R.id.talent_video_times) as TextView).text = goodsDetailResult.talent_video_times
        (findViewById(R.id.evaluate_num) as TextView).text = goodsDetailResult.evaluate_num
        (findViewById(R.id.detail_second_rlv) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById(R.id.detail_second_rlv) as RecyclerView).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 12, Color.WHITE))
        val recommendUsers = goodsDetailResult.extend_goods
        val extendEvaluateGoods = goodsDetailResult.extend_evaluate_goods
        // Only the first two reviews are shown, in fixed slots 1 and 2; later entries are skipped,
        // and a null list shows nothing.
        extendEvaluateGoods?.forEachIndexed { index, extendEvaluateGood ->
            when (index) {
                0 -> {
                    Glide.with(this)
                            .load(extendEvaluateGood.member_avatar)
                            .transform(GlideCircleTransform(this))
                            .into(findViewById(R.id.member_avatar_1) as ImageView)
                    (findViewById(R.id.geval_addtime_1) as TextView).text = extendEvaluateGood.geval_addtime
                    (findViewById(R.id.member_name_1) as TextView).text = extendEvaluateGood.member_name
                    (findViewById(R.id.geval_content_1) as TextView).text = extendEvaluateGood.geval_content
                }
                1 -> {
                    Glide.with(this)
                            .load(extendEvaluateGood.member_avatar)
                            .transform(GlideCircleTransform(this))
                            .into(findViewById(R.id.member_avatar_2) as ImageView)
                    (findViewById(R.id.geval_addtime_2) as TextView).text = extendEvaluateGood.geval_addtime
                    (findViewById(R.id.member_name_2) as TextView).text = extendEvaluateGood.member_name
                    (findViewById(R.id.geval_content_2) as TextView).text = extendEvaluateGood.geval_content
                }
            }
        }
        // Visibility follows the count: 0 hides the whole review section, 1 hides the second slot,
        // 2 or more keeps both. A null list gives a null size, which matches neither branch, so
        // both slots stay as the layout defines them.
        val size = goodsDetailResult.extend_evaluate_goods?.size
        if (size == 0) {
            (findViewById(R.id.allevaluate) as LinearLayout).visibility = View.GONE
        } else if (size == 1) {
            (findViewById(R.id.evaluate_2) as LinearLayout).visibility = View.GONE
        }
        (findViewById(R.id.getallevaluate) as Button).onClick {
            // The id travels as an intent extra. On API 16 and later the same bundle is also
            // passed as the start options argument.
            val options = Bundle()
            options.putString(TALENT_ID, talentId)
            var intent = Intent(this@DetailSecondActivity, CommentsDetailActivity::class.java).apply {
                putExtras(options)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(intent, options)
            } else {
                startActivity(intent)
            }
        }


        (findViewById(R.id.button_check_date) as Button).onClick {
            val options = Bundle()
            // The talent's available times are handed over under the calendar screen's own key, so
            // that screen can read them.
            options.putStringArrayList(OnlyBrowseCalendarSelectActivity.TALENT_TALENT_TIME, goodsDetailResult.talent_time)
            val intent = Intent(this@DetailSecondActivity, OnlyBrowseCalendarSelectActivity::class.java).apply {
                putExtras(options)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(intent, options)
            } else {
                startActivity(intent)
            }
        }

        // Sets the initial follow state from the server record, which picks the button label
        // below.
        myIsAttention = goodsDetailResult.is_attention as Int

        if (myIsAttention == 0) {
            (findViewById(R.id.is_attention) as TextView).text = getString(R.string.focous)
        } else {
            (findViewById(R.id.is_attention) as TextView).text = getString(R.string.unfocous)
        }

        (findViewById(R.id.is_attention) as TextView).onClick {
            // When not following, it follows at once. When following, a non-cancelable dialog asks
            // for confirmation, with the talent name substituted for every "#" in the prompt, and
            // confirming calls toAttention, which then unfollows.
            if (myIsAttention == 0) {
                toAttention(goodsDetailResult.talent_id)
            } else {
                Utils.showDialog(this@DetailSecondActivity, View.inflate(this@DetailSecondActivity, R.layout.focus_dialog, null)).run {
                    this.setCancelable(false)
                    this.setCanceledOnTouchOutside(false);
                    this.findViewById<View>(R.id.cancle_tv).onClick {
                        this@run.dismiss();
                    }
                    if (myIsAttention != 0) {
                        this.findViewById<View>(R.id.confirm_tv).onClick {
                            toAttention(goodsDetailResult.talent_id)
                            this@run.dismiss()
                        }
                        (this.findViewById(R.id.text_tv) as TextView).text = getString(R.string.ask_unfocus).replace("#", goodsDetailResult.talent_name.toString())
                    }
                    this.show();
                }
            }
        }

        (findViewById(R.id.scoller) as ListernerScrollView).setOnScrollListener(this)

        // The icons are assigned here, right after the scroll listener is registered. onScroll
        // tints these mutated bases each time instead of re-tinting its own previous output.
        backDrawable = Utils.getDrawable(this, R.drawable.back).mutate()
        rightDrawable = Utils.getDrawable(this, R.drawable.share_black).mutate()
        (findViewById(R.id.detail_close) as ImageView).setImageDrawable(backDrawable)
        (findViewById(R.id.detail_right) as ImageView).setImageDrawable(rightDrawable)
        (findViewById(R.id.detail_right) as ImageView).onClick {
            // Request code -1 is negative, so the share screen is started without delivering a
            // result back to this activity.
            var intent = Intent(this@DetailSecondActivity, ShareUrlActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
            overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.activity_anim_scenic_out);
        }

    }

    /**
     * postAtTime takes an uptime in milliseconds, so 300 is already in the past and the runnable
     * runs on the next pass of the handler's queue. The ratio compares scroll distance with 120dp
     * in pixels. At density 3, 120dp is 360px, so scrollY 180 gives 0.5, which turns both icons
     * white and makes the toolbar half opaque. Below 0.5 the icons are tinted black.
     */
    override fun onScroll(scrollY: Int) {
        App.instance.handler.postAtTime(Runnable {
            val yRatio = scrollY.toFloat() / ScreenUtil.dip2px(120.toFloat())
            if (yRatio >= 0.5) {
                var drawable = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.WHITE))
                (findViewById(R.id.detail_close) as ImageView).setImageDrawable(drawable)
                var drawable_ = DrawableUtil.tintDrawable(rightDrawable, ColorStateList.valueOf(Color.WHITE))
                (findViewById(R.id.detail_right) as ImageView).setImageDrawable(drawable_)
            } else {
                var drawable = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.BLACK))
                (findViewById(R.id.detail_close) as ImageView).setImageDrawable(drawable)
                var drawable_ = DrawableUtil.tintDrawable(rightDrawable, ColorStateList.valueOf(Color.BLACK))
                (findViewById(R.id.detail_right) as ImageView).setImageDrawable(drawable_)
            }
            (findViewById(R.id.toolbar_bg) as LinearLayout).alpha = yRatio
        }, 300)

    }

    /**
     * Chooses follow or unfollow from the current myIsAttention. The label and state flip only on
     * SUCCESS, so a failed call leaves both as they were. A follow answered with LOGIN_AGAIN opens
     * the login screen with "onlyfinsh" set, and the user must tap again after logging in. Network
     * errors are ignored silently.
     */
    internal fun toAttention(talent_id: String?) {
        if (myIsAttention == 0) {
            HttpMethods.get().attention(object : Observer<HttpResult<Any>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: HttpResult<Any>) {
                    if (t.result == BaseActivity.SUCCESS) {
                        (findViewById(R.id.is_attention) as TextView).text = getString(R.string.unfocous)
                        myIsAttention = 1;
                    } else if (t.result == BaseActivity.LOGIN_AGAIN) {
                        var intent = Intent(this@DetailSecondActivity, LoginByCodeActivity::class.java).apply { putExtra("onlyfinsh", true) }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(intent, -1, null)
                        } else {
                            startActivityForResult(intent, -1)
                        }
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                }
            }, talent_id.toString())
        } else {
            HttpMethods.get().unattention(object : Observer<HttpResult<Any>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // The unfollow reply has no login branch; every non-success result, including
                // LOGIN_AGAIN, just shows the server message.
                override fun onNext(t: HttpResult<Any>) {
                    if (t.result == BaseActivity.SUCCESS) {
                        (findViewById(R.id.is_attention) as TextView).text = getString(R.string.focous)
                        myIsAttention = 0;
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                }
            }, talent_id.toString())
        }
    }


    /**
     * Opens the talent's home screen, passing the id under UserHomeActivity's key. It does nothing
     * while talentId is empty.
     */
    fun show_user_detail(view: View) {
        if (!TextUtils.isEmpty(talentId)) {
            val options = Bundle().apply { putString(UserHomeActivity.TALENT_ID, talentId) }
            val intent = Intent(this, UserHomeActivity::class.java).apply { putExtras(options) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(intent, options)
            } else {
                startActivity(intent)
            }
        }
    }

    /**
     * Starts the customer-service chat only when the stored "RongCloudInitSuccess" flag is true.
     * Otherwise it opens the login screen with "onlyfinsh" set and no result requested.
     */
    fun online_advisory(view: View) {
        if (SPUtil.getBoolean(this, "RongCloudInitSuccess")) {
            startCustomerServiceChat();
        } else {
            var intent = Intent(this, LoginByCodeActivity::class.java).apply { putExtra("onlyfinsh", true) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
    }

    /**
     * When a player is registered, is playing and reports currentScreen 1, back only leaves full
     * screen. In every other case, including when no player is registered, back closes the
     * activity.
     */
    override fun onBackPressed() {
        if (JCVideoPlayerManager.listener() != null) {
            val jcVideoPlayer = JCVideoPlayerManager.listener() as JCVideoPlayer
            if (jcVideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING && jcVideoPlayer.currentScreen == 1) {
                jcVideoPlayer.autoQuitFullscreen();
            } else {
                finish()
            }
        } else {
            finish()
        }
    }
}
