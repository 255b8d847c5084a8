/*
 * Loads the member's system messages page by page into an IRecyclerView through
 * HttpMethods.getSysmsg. Pull-to-refresh (onRefresh) and reaching the bottom (onLoadMore) each set
 * the adapter's pageBean.isRefresh flag and then share one request. Its callbacks read that flag
 * to choose between replacing the list, appending to it or clearing it. The view and adapter
 * fields exist only after initData, and BaseFragment registers the @Subscriber methods after that
 * call, so events never reach an unset field.
 */
package com.bravenia.xiaobai.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.SystemMsgData
import com.bravenia.xiaobai.event.EventSysMsgScrollToTop
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 消息: the member's system messages (time, text, a dot while unread), pull to refresh, scroll down
 * for the next page.
 */
class SecondFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Set in initData. Every other member reads it, which works because BaseFragment calls
     * initData before any refresh, load-more or event can arrive.
     */
    lateinit var iRecyclerView: IRecyclerView
    /**
     * Its pageBean holds the paging state: isRefresh is chosen by the two listeners, and rows and
     * loadPage are sent with each request.
     */
    lateinit var msgListAdapter: CommonRecycleViewAdapter<SystemMsgData.MsgListBean>

    override fun getlayoutRes(): Int = R.layout.fragment_second

    override fun initData() {
        super.initData()
        // rootView was set in onCreateView, and initData runs only once the view exists, so this
        // cast sees the inflated layout.
        iRecyclerView = rootView?.findViewById(R.id.sysmsg_irc) as IRecyclerView
        iRecyclerView.layoutManager = LinearLayoutManager(context)
        msgListAdapter = object : CommonRecycleViewAdapter<SystemMsgData.MsgListBean>(context, R.layout.item_list_sysmsg) {
            // Binds one message: its time, its text and the unread dot. When read, the dot is
            // INVISIBLE rather than GONE, so read and unread rows keep the same layout.
            override fun convert(helper: ViewHolderHelper, msg: SystemMsgData.MsgListBean, position: Int) {
                (helper.getView(R.id.sysmsg_time) as TextView).text = msg.msg_time
                (helper.getView(R.id.sysmsg_content) as TextView).text = msg.msg_content
                // msg_status 0: not read yet
                helper.getView<View>(R.id.sysmsg_unread).visibility = if (msg.msg_status == 0) View.VISIBLE else View.INVISIBLE
            }
        }
        iRecyclerView.adapter = msgListAdapter
        iRecyclerView.setOnRefreshListener(this)
        iRecyclerView.setOnLoadMoreListener(this)
        // No request is sent here directly. As in scrollToTop, entering the refreshing state is
        // what leads to onRefresh and the first page.
        iRecyclerView.setRefreshing(true)
    }

    /**
     * isRefresh true makes returnListData replace the list and lets the failure branch clear it.
     */
    override fun onRefresh() {
        msgListAdapter.pageBean.isRefresh = true
        getSysMsgData()
    }

    /**
     * isRefresh false makes a result append. The footer shows LOADING until returnListData or a
     * failure sets it again.
     */
    override fun onLoadMore(loadMoreView: View?) {
        msgListAdapter.pageBean.isRefresh = false
        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getSysMsgData()
    }

    /**
     * pageBean.rows is passed as getSysmsg's page argument and loadPage as curpage.
     */
    private fun getSysMsgData() {
        HttpMethods.get().getSysmsg(object : Observer<HttpResult<SystemMsgData>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: HttpResult<SystemMsgData>) {
                if (result.result == BaseActivity.SUCCESS) {
                    returnListData(result.datas.msg_list)
                    // The server's hasmore decides whether scrolling down can ask for another
                    // page.
                    iRecyclerView.setLoadMoreEnabled(result.datas.pageInfo.hasmore)
                } else {
                    // NODATAS: no (more) messages; any other code, e.g. LOGIN_AGAIN, is told
                    if (result.result != BaseActivity.NODATAS) {
                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                    }
                    // Only a refresh empties the list, so a failed further page keeps what was
                    // loaded. Example: a refresh answered NODATAS shows no toast, clears the list
                    // and disables load more.
                    if (msgListAdapter.pageBean.isRefresh) {
                        msgListAdapter.clear()
                    }
                    iRecyclerView.setLoadMoreEnabled(false)
                    iRecyclerView.setRefreshing(false)
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                }
            }

            // On a network failure the list and the load-more setting stay as they were; only the
            // two indicators are stopped.
            override fun onError(e: Throwable) {
                Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                iRecyclerView.setRefreshing(false)
                iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            }

            override fun onComplete() {
            }
        }, msgListAdapter.pageBean.rows, msgListAdapter.pageBean.loadPage)
    }

    /** A refresh replaces the list; a further page is appended, an empty one marks the end. */
    fun returnListData(msgList: List<SystemMsgData.MsgListBean>) {
        // A refresh result replaces the list even when msgList is empty.
        if (msgListAdapter.pageBean.isRefresh) {
            iRecyclerView.setRefreshing(false)
            msgListAdapter.replaceAll(msgList)
        } else if (msgList.isNotEmpty()) {
            iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            msgListAdapter.addAll(msgList)
        } else {
            iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
        }
    }

    /** The tab tapped while it has new messages: back to the top, reloaded. */
    @Subscriber(mode = ThreadMode.MAIN)
    fun scrollToTop(event: EventSysMsgScrollToTop) {
        iRecyclerView.smoothScrollToPosition(0)
        iRecyclerView.setRefreshing(true)
    }

    /** Login or logout: the messages are another member's now. */
    @Subscriber(mode = ThreadMode.MAIN)
    fun userInfoUpdate(event: UserInfoUpdateEvent) {
        iRecyclerView.setRefreshing(true)
    }
}
