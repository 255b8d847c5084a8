/*
 * Shows one talent's posted moments in a pull-to-refresh, load-more list, with a header holding
 * the avatar and a new-message badge, and an input bar with an emoji panel. initData reads
 * talentId, wires the list, keyboard panel and emoji grid, and puts the list into its refreshing
 * state. onRefresh and onLoadMore each set the adapter's pageBean.isRefresh flag before calling
 * getOrderData. The response handlers read that flag to decide whether to rebind the header, query
 * new messages, and replace or append items. Event-bus subscribers refresh the list or requery
 * messages.
 */
package com.bravenia.xiaobai.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.data.TalentDetailData
import com.bravenia.xiaobai.event.DynamicMessageEvent
import com.bravenia.xiaobai.event.DynamicUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_our_dynamic.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/*
* 我发出的动态
* */
class MyOurDynamicActivity: BaseActivity(), OnLoadMoreListener, OnRefreshListener {


    /**
     * BaseActivity inflates this layout, so the synthetic view references used below come from it.
     */
    override fun getlayoutRes(): Int =R.layout.activity_our_dynamic

    /**
     * Assigned in initData, only after talentId passes its check; its pageBean carries the rows,
     * loadPage and isRefresh values used by every request.
     */
    lateinit var dynamicListAdapter: CommonRecycleViewAdapter<DynamicData.MomentsList>


    //评论提示  有新的消息
    var dynamic_num_tv: TextView? = null

    var isUserRefeshing = false

    //红人档案
    var talentId = ""

    /**
     * Inflated once and kept as the list header; initHeadView looks up the badge, edit icon and
     * avatar inside it on every refresh.
     */
    var headerView: View? = null

    override fun initData() {
        super.initData()

        // talentId is sent with every getTalentDetail request, so the screen cannot load without
        // it.
        talentId = intent.extras.getString("talentId")
        // A null or empty id closes the activity, and the return stops any views being wired for
        // it.
        if (TextUtils.isEmpty(talentId)) {
            finish()
            return
        }

        toolbar_title.setText(R.string.my_dynamic)



        myhomepag_rc.layoutManager = LinearLayoutManager(this)
        dynamicListAdapter = DynamicMomentsAdapter(this, this, R.layout.item_list_dynamic)
        myhomepag_rc.adapter = dynamicListAdapter
        myhomepag_rc.setOnRefreshListener(this)
        myhomepag_rc.setOnLoadMoreListener(this)
        // The header goes in before the blank footer, so the talent info sits above the first
        // moment.
        headerView = View.inflate(this, R.layout.layout_our_dynamic, null)
        myhomepag_rc.addHeaderView(headerView)
        myhomepag_rc.addFooterView(View.inflate(this, R.layout.view_blank, null))


        //是否显示输入面板的监听事件
        val keyboardListenerHelper = KeyBoardShowListener(this)
        // When the soft keyboard shows, the face toggle is checked, the input panel is shown and
        // the emoji grid is hidden. When the keyboard hides, the toggle is unchecked and the panel
        // is hidden.
        keyboardListenerHelper.setKeyboardListener(
                object : KeyBoardShowListener.OnKeyboardVisibilityListener {
                    override fun onVisibilityChanged(visible: Boolean) {
                        if (visible) {
                            board_face.isChecked = true
                            board_rl.visibility = View.VISIBLE
                            ronggridview.visibility = View.GONE
                        } else {
                            board_face.isChecked = false
                            board_rl.visibility = View.GONE
                        }
                    }
                }, this)

        //控制键盘和图标是否显示
        board_face.setOnCheckedChangeListener(BoardCheckedChangeListener(this))

        // 初始化表情面板
        val emojiData = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
        // Feeds the grid the type, data and system-default flag taken from the page object built
        // above.
        ronggridview.setEmojiData(emojiData.type, emojiData.data, emojiData.isUseSystemDefaults)

        ronggridview.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener {
            override fun onEmojiconClicked(emojicon: Emojicon?) {
                // Inserts the tapped emoji at the cursor position rather than appending it to the
                // end.
                board_ed.text.insert(board_ed.selectionStart, emojicon?.emoji)
            }
        })

        // Starts the list in its refreshing state, so the spinner shows before the first response
        // arrives.
        myhomepag_rc.isRefreshing = true

        myhomepag_rc.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Hides the keyboard whenever scrolling comes to rest.
                    KeyboardUtils.hideKeyboard(this@MyOurDynamicActivity, board_ed)
                }
            }
        })

    }

    //查看是否有新消息
    fun newMsg(){
        // Only the size of msgList is used. Errors are ignored, so the badge keeps its previous
        // text.
        HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>>{
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: HttpResult<NewMsgData>) {

                val msgList = t.datas.msgList

                if(msgList != null && msgList.size>0) {
                    dynamic_num_tv?.text = "有${msgList.size}条新的消息"
                }else{
                    // A null or empty list clears the text, which hides the badge through its
                    // watcher.
                    dynamic_num_tv?.text = ""
                }



            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {


            }

        })
    }

    //刷新
    override fun onRefresh() {
        // With the flag set, the response rebinds the header and replaces the list instead of
        // appending.
        dynamicListAdapter.pageBean.isRefresh = true
        getOrderData()
    }



    //发布评论的时候需要更新消息内容
    @Subscriber(mode = ThreadMode.MAIN)
    fun getMessage(dynamicMessageEvent: DynamicMessageEvent){
        // Posting a comment can change the message count, so the badge is queried again.
        newMsg()
    }

    //发布动态时需要刷新列表
    @Subscriber(mode = ThreadMode.MAIN)
    fun dynamicUpdateEvent(dynamicUpdateEvent: DynamicUpdateEvent){
        // A newly posted moment appears through a full refresh.
        onRefresh()
    }


    private fun initHeadView(talent_info: TalentDetailData.TalentInfo){
        /*跳转到编辑动态界面*/
        headerView?.findViewById<ImageView>(R.id.dynamic_edit_iv)?.onClick {  startActivity<EditDynamicActivity>() }


        // Read before the lookup below reassigns the field, so it is true only on the first bind.
        val firstBind = dynamic_num_tv == null
        dynamic_num_tv= headerView?.let { it.findViewById<View>(R.id.dynamic_num_tv) as TextView }

        // Clearing the text hides the badge before the comments screen opens.
        dynamic_num_tv?.onClick {
            dynamic_num_tv?.text = ""
            startActivity<CommentsTalentDatailActivity>()
        }

        // Visibility follows the text: an empty string hides the badge and any text shows it. So
        // newMsg with 3 messages shows "有3条新的消息", and with none it hides the badge. The header
        // view is kept across refreshes, so the watcher is added on the first bind only.
        if (firstBind) dynamic_num_tv?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length == 0){
                    dynamic_num_tv?.visibility = View.GONE
                }else{
                    dynamic_num_tv?.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


        // The avatar is loaded into the header with a circle transform.
        Glide.with(this).load(talent_info.talent_avatar).
                transform(GlideCircleTransform(this)).into(headerView?.let { it.findViewById<View>(R.id.dynamic_user_portrait) as ImageView })
    }

    private fun getOrderData() {

        // One call returns the talent info, the moments page and the paging info together, using
        // the adapter's page size and page number.
        HttpMethods.get().getTalentDetail(object : Observer<HttpResult<TalentDetailData>> {
            override fun onSubscribe(d: Disposable) {


            }

            override fun onNext(result: HttpResult<TalentDetailData>) {

                if (result.result == SUCCESS) {



                    // Load-more pages skip this block, so the header and badge are rebuilt only on
                    // refresh.
                    if (dynamicListAdapter.pageBean.isRefresh) {
                        //红人信息
                        initHeadView(result.datas.talent_info)

                        newMsg()
                    }

                    if (result.datas.momentsList != null){
                        // The property is read again with !! after the null check, since it cannot
                        // be smart-cast here.
                        returnListData( result.datas.momentsList!!)
                    } else {
                        // A null list stops the spinner but leaves the items and the load-more
                        // footer as they were.
                        myhomepag_rc.isRefreshing = false
                    }

                    // hasmore decides whether scrolling to the bottom can call onLoadMore again.
                    if (result.datas.pageInfo.hasmore) {
                        myhomepag_rc.isLoadMoreEnabled = true
                    } else {
                        myhomepag_rc.isLoadMoreEnabled = false
                    }


                } else {
                    // NODATAS stops paging, and empties the list only for the first page. Any other
                    // failure code keeps the current items. Both indicators are reset.
                    if (result.result == NODATAS) {
                        if (dynamicListAdapter.pageBean.isRefresh) {
                            dynamicListAdapter.clear()
                        }
                        myhomepag_rc.isLoadMoreEnabled = false
                    }
                    myhomepag_rc.isRefreshing = false
                    myhomepag_rc.loadMoreStatus = LoadMoreFooterView.Status.GONE
                }
            }


            override fun onError(e: Throwable) {

                // A network failure shows a toast and resets both indicators, leaving the current
                // items untouched.
                Toast.makeText(this@MyOurDynamicActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                myhomepag_rc.isRefreshing = false
                myhomepag_rc.loadMoreStatus = LoadMoreFooterView.Status.GONE
            }

            override fun onComplete() {
            }
        }, dynamicListAdapter.pageBean.rows, dynamicListAdapter.pageBean.loadPage, talentId)
    }


    //加载更多
    override fun onLoadMore(loadMoreView: View?) {
        // Clearing the flag makes the response append items. The footer shows loading until
        // returnListData or a failure resets it.
        dynamicListAdapter.pageBean.isRefresh =false
        myhomepag_rc.loadMoreStatus = LoadMoreFooterView.Status.LOADING
        getOrderData()
    }

    //刷新的列表
    fun returnListData(order_list: List<DynamicData.MomentsList>?){
        // Trace: on refresh, a page of 10 replaces every item and stops the spinner, and an empty
        // page empties the list. On load-more, 10 items are appended and the footer is hidden,
        // while 0 items show the end footer and nothing is added.
        if (order_list!= null){
            if (dynamicListAdapter.pageBean.isRefresh) {
                myhomepag_rc.isRefreshing = false
                dynamicListAdapter.replaceAll(order_list)
            } else {
                if (order_list.size > 0) {
                    myhomepag_rc.loadMoreStatus = LoadMoreFooterView.Status.GONE
                    dynamicListAdapter.addAll(order_list)

                } else {
                    myhomepag_rc.loadMoreStatus = LoadMoreFooterView.Status.THE_END
                }

            }
        }

    }



}
