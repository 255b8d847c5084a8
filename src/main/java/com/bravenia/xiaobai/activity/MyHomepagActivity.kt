/*
 * Shows one talent's homepage: a header with profile, intro video, extra goods and action buttons,
 * above a paged list of the talent's moments, plus a comment bar with an emoji picker. initData
 * reads the talent id, wires up the list, header, keyboard and scroll behaviour, then starts the
 * first load through onRefresh. Each load goes through getOrderData. Its response rebuilds the
 * header only on a refresh and hands the moments to returnListData, which replaces or appends
 * depending on pageBean.isRefresh. onRefresh sets that flag to true and onLoadMore sets it to
 * false, so the flag tells the response handlers which kind of request was last started.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.BaseReAdapter
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.TalentDetailData
import com.bravenia.xiaobai.event.DynamicUpdateEvent
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.RecycleViewDivider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.commonlibrary.utils.BarUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_myhomepag.*

import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Implements OnLoadMoreListener so the list footer can call onLoadMore, and the player's
 * play-count listener so plays are reported through videoPalyNumAdd.
 */
class MyHomepagActivity : BaseActivity(), OnLoadMoreListener, JCVideoPlayerStandard.VideoPalyNumAddListener {


    var talentId: String = ""

    var isUserRefeshing: Boolean = false

    /**
     * Null until initData inflates it; every header lookup goes through ?. and does nothing before
     * then. initHeadView refills this same view on each refresh.
     */
    var headerView: View? = null

    /**
     * Set to true in initHeadView only when the server reports talent_login 3.
     */
    var isTalentYourself: Boolean = false

    /**
     * Assigned in initData only when a non-empty talentId arrives. Its pageBean holds the rows,
     * loadPage and isRefresh values read by every request and response path here, so onRefresh and
     * the event handlers need initData to have run first.
     */
    lateinit var dynamicListAdapter: CommonRecycleViewAdapter<DynamicData.MomentsList>

    override fun getlayoutRes(): Int =
            R.layout.activity_myhomepag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Above KITKAT the layout is drawn under a transparent status bar. The content root's
        // first child gets a top margin of minus the status bar height (a 24 px bar gives -24),
        // and the line view is shown. On older levels only the line is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
            val mContentView = this.findViewById(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            lp.topMargin = -BarUtils.getStatusBarHeight(this)
            mChildView.layoutParams = lp
            findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line).visibility = View.GONE
        }
    }

    /**
     * Both subscribers run on the main thread and reload from a refresh, rebuilding the header,
     * whenever user info or moments change elsewhere.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    fun userAvatarUpdateEtvent(userAvatarUpdateEvent: UserInfoUpdateEvent) {
        onRefresh()
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun dynamicUpdateEvent(dynamicUpdateEvent: DynamicUpdateEvent) {
        onRefresh()
    }

    override fun initData() {
        super.initData()
        // The id comes from the launching intent's "talentId" extra; an empty id closes the screen
        // at once without wiring anything.
        talentId = intent.extras.getString("talentId")
        if (!TextUtils.isEmpty(talentId)) {

            myhomepag_rc.layoutManager = LinearLayoutManager(this)

            dynamicListAdapter = MomentsAdapter(this, this, R.layout.item_list_dynamic)
            myhomepag_rc.adapter = dynamicListAdapter

            myhomepag_rc.setOnLoadMoreListener(this)
            // The header is inflated without a parent and kept in headerView so initHeadView can
            // fill it after each refresh; a blank footer view is added after the list.
            headerView = View.inflate(this, R.layout.layout_homepage, null)
            myhomepag_rc.addHeaderView(headerView)

            myhomepag_rc.addFooterView(View.inflate(this, R.layout.view_blank, null))

            detail_close.onClick {
                finish()
            }

            // Keeps the face toggle and the bottom board in step with the soft keyboard. When the
            // keyboard opens, the toggle is checked, the board shown and the emoji grid hidden.
            // When it closes, the toggle is unchecked and the board hidden.
            val keyBoardShowListener = KeyBoardShowListener(this)
            keyBoardShowListener.setKeyboardListener(object : KeyBoardShowListener.OnKeyboardVisibilityListener {
                override fun onVisibilityChanged(visible: Boolean) {
                    if (visible) {
                        Log.i(" keyBoardShowListener", " keyBoardShowListener.needMovedistance======" + keyBoardShowListener.needMovedistance)
                        board_face.isChecked = true
                        board_rl.visibility = View.VISIBLE
                        ronggridview.visibility = View.GONE
                    } else {
                        Log.i(" keyBoardShowListener", " keyBoardShowListener.needMovedistance======" + keyBoardShowListener.needMovedistance)
                        board_face.isChecked = false
                        board_rl.visibility = View.GONE
                    }
                }
            }, this)

            board_face.setOnCheckedChangeListener(BoardCheckListener(this))

            val emojiconPage = EmojiconPage(1, null, false,
                    R.drawable.ic_emoji_people_light)
            ronggridview.setEmojiData(emojiconPage.type,
                    emojiconPage.data, emojiconPage.isUseSystemDefaults)
            ronggridview.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener {
                override fun onEmojiconClicked(emojicon: Emojicon?) {
                    // A tapped emoji is inserted at the cursor of the comment field rather than
                    // appended, so text after the cursor is kept.
                    board_ed.text.insert(board_ed.selectionStart, emojicon?.emoji)
                }
            })

            myhomepag_rc.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    // When scrolling stops, the soft keyboard for the comment field is hidden.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //设置隐藏键盘事件
                        KeyboardUtils.hideKeyboard(this@MyHomepagActivity, board_ed)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // currentY sums the vertical deltas, and the toolbar shows once the sum passes
                    // 120. For example, scrolling down 80 then 50 gives 130 and shows it;
                    // scrolling back 20 gives 110 and makes it INVISIBLE again, which keeps its
                    // layout space.
                    currentY += dy
                    Log.i("onScrolled", "currentY=========" + currentY);
                    if (currentY > 120) {
                        detail_toolbar.visibility = View.VISIBLE
                    } else {
                        detail_toolbar.visibility = View.INVISIBLE
                    }

                }
            })
            // First load: the refresh flag makes the response build the header and replace the
            // list.
            onRefresh()
        } else {

            finish()

        }

    }

    /**
     * Running sum of dy, changed only by onScrolled; it starts at 0 and a data refresh does not
     * touch it.
     */
    var currentY: Int = 0

    /**
     * Sets the refresh flag before requesting, so the response rebuilds the header and
     * returnListData replaces rather than appends.
     */
    fun onRefresh() {
        dynamicListAdapter.pageBean.isRefresh = true
        getOrderData()
    }

    /**
     * Fills the header from one talent record and decides which actions appear; called only from a
     * successful response to a refresh.
     */
    private fun initHeadView(talent_info: TalentDetailData.TalentInfo) {
        //绑定视频播放/talent_imgvideo
        (headerView?.find<JCVideoPlayerStandard>(R.id.home_video))?.let {
            // setUp returns whether the player accepted the video. Only then is the thumbnail
            // loaded (result disk cache, default_video on error, crossfade) and this activity
            // registered to count plays.
            val setUp = it.setUp(talent_info.talent_video, 0, "")
            if (setUp) {
                Glide.with(this)
                        .load(talent_info.talent_imgvideo)

                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.default_video)
                        .crossFade()
                        .into(it.thumbImageView)
                it.setVideoPalyNumAddListener(this)
            }
        }

        // The goods strip scrolls horizontally.
        headerView?.find<RecyclerView>(R.id.detail_home_rlv)?.let {
            it.layoutManager = LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL,
                    false)
        }

        // The header view is kept across refreshes, so the divider is added once.
        headerView?.find<RecyclerView>(R.id.detail_home_rlv)?.let {
            if (it.itemDecorationCount == 0) it.addItemDecoration(RecycleViewDivider(
                    this, LinearLayoutManager.HORIZONTAL, 12, Color.WHITE))
        }

        // A new BaseReAdapter is built from extend_goods on every refresh, replacing the previous
        // one.
        headerView?.find<RecyclerView>(R.id.detail_home_rlv)?.let {
            it.adapter = BaseReAdapter(
                    this, R.layout.detail_second_item_detail, talent_info.extend_goods)
        }

        // Request code -1 is negative, so no result comes back and this acts like startActivity.
        // The JELLY_BEAN branch only picks the overload that takes an options bundle, here null;
        // the same pattern repeats for the guide and share buttons.
        headerView?.find<View>(R.id.home_edit)?.onClick {
            val intent = Intent(this@MyHomepagActivity, EditDynamicActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }

        headerView?.find<TextView>(R.id.home_title)?.text = talent_info.talent_info

        headerView?.find<TextView>(R.id.home_type_name)?.text = talent_info.talent_occupation

        headerView?.find<TextView>(R.id.home_view)?.text = talent_info.talent_video_times

        // Converted to text once and used both for comment_num and the button label; for example,
        // 5 shows "5" and "评价(5)".
        val evaluateNum = talent_info.evaluate_num.toString()
        headerView?.find<TextView>(R.id.comment_num)?.text = evaluateNum

        headerView?.find<TextView>(R.id.talent_age)?.text = talent_info.talent_age

        headerView?.find<TextView>(R.id.talent_count)?.text = talent_info.talent_location

        headerView?.find<TextView>(R.id.talent_age_from)?.text = talent_info.talent_hometown

        headerView?.find<TextView>(R.id.talent_constellation)?.text = talent_info.talent_constellation

        headerView?.find<TextView>(R.id.talent_name)?.text = talent_info.talent_name

        Glide.with(this)
                .load(talent_info.talent_avatar)
                .transform(GlideCircleTransform(this))
                .into(headerView?.find<ImageView>(R.id.talent_photo))

        headerView?.find<TextView>(R.id.commnmets_bt)?.text = "评价(" + evaluateNum + ")"
        headerView?.find<TextView>(R.id.commnmets_bt)?.onClick {
            val options = Bundle()
            // Opening comments passes talentId as an intent extra; on JELLY_BEAN and later the
            // same bundle is also given as the activity options.
            options.putString("talentId", talentId)
            val intent = Intent(this@MyHomepagActivity, CommentsDetailActivity::class.java)
            intent.putExtras(options)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(intent, options)
            } else {
                startActivity(intent)
            }
        }


        headerView?.find<TextView>(R.id.gongnue_bt)?.onClick {
            val intent = Intent(this@MyHomepagActivity, AllTalentGonglueActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }

        //分享
        headerView?.find<TextView>(R.id.share_bt)?.onClick {
            val intent = Intent(this@MyHomepagActivity, ShareUrlActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
            // The share screen's enter and exit animations are applied right after it is started.
            overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.activity_anim_scenic_out)
        }

        //关注
        headerView?.find<CheckBox>(R.id.attention_value)?.isChecked = talent_info.is_attention == "1"

        // The checked state was set from is_attention == "1" on the line above, before this
        // listener is attached, so the first bind does not report that initial state to
        // HeadViewFocusListener.
        headerView?.find<CheckBox>(R.id.attention_value)?.let {
            it.setOnCheckedChangeListener(HeadViewFocusListener(this, it))
        }

        //达人自己
        bottom_rl.visibility = View.GONE
        headerView?.find<CheckBox>(R.id.attention_value)?.visibility = View.GONE
        headerView?.find<View>(R.id.home_edit)?.visibility = View.GONE
        headerView?.find<TextView>(R.id.commnmets_bt)?.visibility = View.GONE

        // The lines above hide the bottom bar, attention box, edit and comments controls; each
        // case then shows only what it allows. Cases 0 and 1 show the same controls, 2 shows only
        // comments, and 3 shows only edit and sets isTalentYourself. Any other value leaves all of
        // them hidden.
        when (talent_info.talent_login) {
            0 -> {
                bottom_rl.visibility = View.VISIBLE
                headerView?.find<CheckBox>(R.id.attention_value)?.visibility = View.VISIBLE
                headerView?.find<TextView>(R.id.commnmets_bt)?.visibility = View.VISIBLE
            }
            1 -> {
                bottom_rl.visibility = View.VISIBLE
                headerView?.find<CheckBox>(R.id.attention_value)?.visibility = View.VISIBLE
                headerView?.find<TextView>(R.id.commnmets_bt)?.visibility = View.VISIBLE
            }
            2 -> {
                headerView?.find<CheckBox>(R.id.attention_value)?.visibility = View.GONE
                headerView?.find<TextView>(R.id.commnmets_bt)?.visibility = View.VISIBLE
            }
            3 -> {
                this.isTalentYourself = true
                headerView?.find<View>(R.id.home_edit)?.visibility = View.VISIBLE
            }
        }

        val talent_prices = talent_info.talent_price

        val talent_limit_peopel = talent_info.talent_limit_peopel

        // The price gets a per-day suffix; for example, "200" becomes "200/天".
        talent_price.text = talent_prices + "/天"

        // The handler gets price, people limit and the whole talent record from this response, so
        // it is replaced on each refresh.
        button_check_date.onClick(handler =
                HeadViewCheckDateHandler(this, talent_prices, talent_limit_peopel, talent_info))

    }

    /**
     * Requests talent detail plus one page of moments using pageBean's rows and loadPage and the
     * talent id. A network error shows a toast and stops both the refresh spinner and the
     * load-more footer.
     */
    private fun getOrderData() {
        HttpMethods.get()
                .getTalentDetail(object : Observer<HttpResult<TalentDetailData>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(this@MyHomepagActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                        myhomepag_rc.setRefreshing(false)
                        myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: HttpResult<TalentDetailData>) {
                        when (t.result) {
                            SUCCESS -> {

                                // Only refresh responses rebuild the header; load-more responses
                                // leave it as is.
                                if (dynamicListAdapter.pageBean.isRefresh)
                                    initHeadView(t.datas.talent_info)

                                // A null moments list still has to end the refresh spinner, which
                                // returnListData would otherwise do.
                                t.datas.momentsList?.let {
                                    returnListData(it)
                                } ?: myhomepag_rc.setRefreshing(false)


                                // hasmore directly enables or disables the load-more trigger for
                                // the next scroll to the end.
                                if (t.datas.pageInfo.hasmore)
                                    myhomepag_rc.setLoadMoreEnabled(true)
                                else
                                    myhomepag_rc.setLoadMoreEnabled(false)
                            }
                            // With no data, further paging is switched off; the list is emptied
                            // only for the first page.
                            NODATAS -> {
                                // On a refresh with no data, the existing items are cleared; on
                                // load more they stay.
                                if (dynamicListAdapter.pageBean.isRefresh)
                                    dynamicListAdapter.clear()
                                myhomepag_rc.setLoadMoreEnabled(false)
                                myhomepag_rc.setRefreshing(false)
                                myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                            }

                            else -> {
                                // Any other result code only stops the refresh and hides the
                                // footer, leaving list and header unchanged.
                                myhomepag_rc.setRefreshing(false)
                                myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                            }
                        }
                    }
                }, dynamicListAdapter.pageBean.rows, dynamicListAdapter.pageBean.loadPage, talentId)
    }

    /**
     * Clears the refresh flag so the response appends, and shows the loading footer until a
     * response changes that status.
     */
    override fun onLoadMore(loadMoreView: View?) {
        dynamicListAdapter.pageBean.isRefresh = false
        myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getOrderData()
    }

    /**
     * A null list does nothing. On a refresh, the spinner stops and all items are replaced, even
     * by an empty list. On load more, a non-empty page is appended with the footer hidden, while
     * an empty page sets the footer to THE_END.
     */
    fun returnListData(order_list: List<DynamicData.MomentsList>?) {
        if (order_list != null) {
            if (dynamicListAdapter.pageBean.isRefresh) {
                myhomepag_rc.setRefreshing(false)
                dynamicListAdapter.replaceAll(order_list)
            } else {
                if (order_list.size > 0) {
                    myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    dynamicListAdapter.addAll(order_list)
                } else {
                    myhomepag_rc.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                }
            }
        }
    }


    override fun onBackPressed() {
        if (JCVideoPlayerManager.listener() != null) {
            // When the current JCVideoPlayer is playing on screen 1, back only calls
            // autoQuitFullscreen and the activity stays open. Any other state, or no player at
            // all, finishes the activity.
            if ((JCVideoPlayerManager.listener() as JCVideoPlayer).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING && (JCVideoPlayerManager.listener() as JCVideoPlayer).currentScreen == 1) {
                (JCVideoPlayerManager.listener() as JCVideoPlayer).autoQuitFullscreen()
                return
            }
            finish()
        } else
            finish()
    }

    /**
     * Called by the video player when a play should be counted; reports it to the server for this
     * talentId through VideoPlayNumAddObserver.
     */
    override fun videoPalyNumAdd() {
        HttpMethods.get().addPlayTimes(object : VideoPlayNumAddObserver() {
        }, talentId)
    }
}
