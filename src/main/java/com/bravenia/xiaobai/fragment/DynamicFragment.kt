/*
 * Shows a paged feed of moments in an IRecyclerView, where pull-to-refresh and load-more both go
 * through getOrderData. getOrderData requests one page using the adapter's pageBean rows and
 * loadPage, then hands the list to returnListData. The shared flag pageBean.isRefresh is set by
 * onRefresh or onLoadMore before each request, and it decides whether the result replaces the list
 * or is appended to it. The first refreshed page also adds a header whose new-message text is
 * filled by getMessage and by NewMessageEvent. A keyboard listener and an emoji grid drive an
 * input bar, and event-bus subscribers scroll to the top or reload.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.CommentsTalentDatailActivity
import com.bravenia.xiaobai.activity.MainActivity
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.event.EventDynamicScrollToTop
import com.bravenia.xiaobai.event.NewMessageEvent
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils
import com.example.commonlibrary.utils.SPUtil

import io.github.rockerhieu.emojicon.EmojiconEditText
import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconGridView
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class DynamicFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

  lateinit var dynamicListAdapter: CommonRecycleViewAdapter<DynamicData.MomentsList>
  lateinit var iRecyclerView: IRecyclerView
  lateinit var mActivity: BaseActivity
  /**
   * Stays null until the first refresh returns a non-null list, and returnListData uses that null
   * check so the header is inflated and added only once.
   */
  var headView: View? = null
  var isUserRefeshing = false

  override fun getlayoutRes(): Int {
    return R.layout.dynamic_fragement
  }

  override fun initData() {
    super.initData()
    // The keyboard callback below casts this again to MainActivity, so the host activity must be a
    // MainActivity.
    mActivity = activity as BaseActivity
    // Every other method here uses iRecyclerView and dynamicListAdapter, so initData must run
    // before any refresh, load-more or event callback.
    iRecyclerView = rootView?.findViewById<IRecyclerView>(R.id.dynamic_irc) as IRecyclerView
    iRecyclerView.setLayoutManager(LinearLayoutManager(context))
    dynamicListAdapter = DynamicFragmentAdapter(this,context, R.layout.item_list_dynamic)
    iRecyclerView.setHasFixedSize(true)
    iRecyclerView.setAdapter(dynamicListAdapter)
    iRecyclerView.setOnRefreshListener(this)
    iRecyclerView.setOnLoadMoreListener(this)
    iRecyclerView.setRefreshing(true)

    //监听键盘显隐 布局跟着变化
    val keyBoardShowListener = KeyBoardShowListener(mActivity)
    keyBoardShowListener.setKeyboardListener(object : KeyBoardShowListener.OnKeyboardVisibilityListener {
      override fun onVisibilityChanged(visible: Boolean) {
        // While the soft keyboard is up, the bottom bar is hidden and the input bar is shown with
        // the emoji grid gone, so the grid and the keyboard never share the screen. When the
        // keyboard closes, the bar is hidden and the bottom bar comes back.
        if (visible) {
          (mActivity as MainActivity).hidebottom()
          view.findViewById<CheckBox>(R.id.board_face).isChecked = true
          view.findViewById<LinearLayout>(R.id.board_rl).visibility = View.VISIBLE
          view.findViewById<EmojiconGridView>(R.id.ronggridview).visibility = View.GONE
        } else {
          view.findViewById<CheckBox>(R.id.board_face).isChecked = false
          view.findViewById<LinearLayout>(R.id.board_rl).visibility = View.GONE
          (mActivity as MainActivity).showbottom()
        }
      }
    }, mActivity)


    view.findViewById<CheckBox>(R.id.board_face)?.setOnCheckedChangeListener(EmojiBoardToggleListener(this))
    val emojicon = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
    view.findViewById<EmojiconGridView>(R.id.ronggridview)?.setEmojiData(emojicon.type, emojicon.data, emojicon.isUseSystemDefaults);
    view.findViewById<EmojiconGridView>(R.id.ronggridview)?.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener {
      override fun onEmojiconClicked(emojicon: Emojicon?) {
        // Inserts the emoji at the cursor position (selectionStart) rather than appending it, so
        // text typed after the cursor stays in place.
        this@DynamicFragment.view.findViewById<EmojiconEditText>(R.id.board_ed).getText().insert(this@DynamicFragment.view.findViewById<EmojiconEditText>(R.id.board_ed).selectionStart, emojicon?.getEmoji());
      }
    });

    iRecyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        // Closes the keyboard only when scrolling has settled (idle), not on each drag or fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          KeyboardUtils.hideKeyboard(mActivity,view.findViewById<EmojiconEditText>(R.id.board_ed))
        }
      }
    })
  }


  override fun onRefresh() {
    // Marks the next result as a first page, so returnListData replaces the list instead of
    // appending to it.
    dynamicListAdapter.pageBean.isRefresh = true
    getOrderData()
  }

  @Suppress("UNUSED")
  @Subscriber(mode = ThreadMode.MAIN)
  fun getMessage(eventDynamicScrollToTop: EventDynamicScrollToTop) {
    // Jumps back to the first item and shows the refresh spinner at the same time.
    iRecyclerView?. smoothScrollToPosition(0)
    iRecyclerView?.setRefreshing(true)
  }

  @Suppress("UNUSED")
  @Subscriber(mode = ThreadMode.MAIN)
  fun userAvatarUpdateEtvent(userAvatarUpdateEvent: UserInfoUpdateEvent) {
    // Clears the pending count before reloading the feed.
    headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = ""
    onRefresh()
  }


  @Suppress("UNUSED")
  @Subscriber(mode = ThreadMode.MAIN)
  fun getNewMessageEvent(newMessageEvent: NewMessageEvent) {
    // The count is written only when the stored "talent" flag is false; otherwise the text is left
    // as it is. For example, sum 3 gives "有3条新的消息", and a sum of 0 or less clears the text.
    if(!(SPUtil.getBoolean(mActivity,"talent"))){
      val  sum =newMessageEvent.sum
      if(sum>0){
        headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = "有" + sum + "条新的消息"
      }else{
        headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = ""
      }
    }
  }


  /**
   * 获取最新消息
   */

  fun getMessage(){
    // Errors are ignored here, so on failure the header text keeps its last value.
    HttpMethods.get().newMsg (object: Observer<HttpResult<NewMsgData>> {
      override fun onComplete() {
      }

      override fun onSubscribe(d: Disposable) {
      }

      override fun onError(e: Throwable) {

      }

      override fun onNext(result: HttpResult<NewMsgData>) {
        // The count is the size of msgList. A null or empty list clears the text, and when the
        // "talent" flag is true the text is always cleared.
        if(!(SPUtil.getBoolean(mActivity,"talent"))){
          val  messageList =result.datas.msgList
          if(messageList!=null && messageList.size>0){
            headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = "有" + messageList.size + "条新的消息"
          }else{
            headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = ""
          }
        }else{
          headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = ""
        }
      }
    })
  }



  private fun getOrderData() {

    // This class never changes pageBean.rows or loadPage, so the page that is requested depends
    // only on how the adapter keeps those values.
    HttpMethods.get().getMomentsList(object : Observer<HttpResult<DynamicData>> {
      override fun onSubscribe(d: Disposable) {
      }

      override fun onNext(result: HttpResult<DynamicData>) {

        if (result.result == BaseActivity.SUCCESS) {
          returnListData(result.datas.momentsList)
          // hasmore decides whether scrolling to the end can fire onLoadMore again.
          if (result.datas.pageInfo.hasmore) {
            iRecyclerView.setLoadMoreEnabled(true)
          } else {
            iRecyclerView.setLoadMoreEnabled(false)
          }
        } else if (result.result == BaseActivity.NODATAS) {
          // Only a refresh empties the list; a later page with no data just ends paging.
          if (dynamicListAdapter.pageBean.isRefresh) dynamicListAdapter.clear()
          iRecyclerView.setLoadMoreEnabled(false)
          iRecyclerView.setRefreshing(false)
          iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
        } else {
          // Any other result code only stops the spinner and the footer and leaves the current list in place.
          iRecyclerView.setRefreshing(false)
          iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
        }
      }

      override fun onError(e: Throwable) {
        // On a network failure the list and isRefresh stay as they were; only the spinner and the
        // footer are reset.
        Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
        iRecyclerView.setRefreshing(false)
        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)

      }

      override fun onComplete() {

      }
    }, dynamicListAdapter.pageBean.rows, dynamicListAdapter.pageBean.loadPage)
  }

  override fun onLoadMore(loadMoreView: View?) {
    dynamicListAdapter.pageBean.isRefresh = false
    // Shows the footer spinner before the request. returnListData later sets the footer to GONE or
    // THE_END, but only when the list it receives is non-null.
    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
    getOrderData()
  }

  fun returnListData(orderList: List<DynamicData.MomentsList>?) {
    if (orderList != null) {
      // A refresh replaces all items and stops the spinner, but it does not reset the load-more
      // footer.
      if (dynamicListAdapter.pageBean.isRefresh) {
        iRecyclerView.setRefreshing(false)
        dynamicListAdapter.replaceAll(orderList)
        //添加头部信息

        if (headView == null) {
          // Runs only on the first refresh that returns data, so getMessage is also called only
          // once from here. Later refreshes reuse the same header.
          headView = View.inflate(mActivity, R.layout.layout_uer_newmsg, null)
          headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.addTextChangedListener(HideWhenEmptyWatcher(headView?.find<TextView>(R.id.uer_newmsg_num_tv)))
          headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.onClick {
           // Clicking clears the count, then opens CommentsTalentDatailActivity.
           headView?.find<TextView>(R.id.uer_newmsg_num_tv)?.text = ""
            val intent = Intent(mActivity, CommentsTalentDatailActivity::class.java)
            MomentsListIntentInit(intent)
            // The overload that takes a Bundle of options exists only from API 16 (JELLY_BEAN), so
            // older devices use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              mActivity.startActivityForResult(intent, -1, null)
            } else {
              mActivity.startActivityForResult(intent, -1)
            }
          }
          iRecyclerView.addHeaderView(headView)
          getMessage()
        }
      } else {
        // On a load-more page, a list of 10 items is appended and the footer is hidden, while an
        // empty list keeps the items and shows THE_END.
        if (orderList.size > 0) {
          iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
          dynamicListAdapter.addAll(orderList)
        } else {
          iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
        }
      }
    } else {
      // A null list still ends the refresh.
      iRecyclerView.setRefreshing(false)
    }
  }
}
