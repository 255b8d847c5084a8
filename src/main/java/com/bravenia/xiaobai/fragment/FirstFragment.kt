/*
 * Shows a pull-to-refresh, pageable list of talent entries under a video header, all fed by one
 * network call. Refresh and load-more each set the adapter's pageBean.isRefresh flag and then call
 * getDiscoveryData. On success, the header is filled only on refresh, and returnVideosListData
 * replaces or appends rows. Search events and scroll-to-top events replace the stored search
 * filter and call setRefreshing(true), and every request reads that filter. initData must run
 * first, because it assigns the lateinit list and adapter that every other method uses.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.activity.SearchActivity
import com.bravenia.xiaobai.activity.WebActivity
import com.bravenia.xiaobai.data.DiscoveryResult
import com.bravenia.xiaobai.data.DiscoveryResult.TalentListBean
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.EventScrollToTop
import com.bravenia.xiaobai.event.ToSearchEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class FirstFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Marks the next response as a refresh, so it rebuilds the header and replaces all rows; the
     * list scrolls to the top before the request goes out.
     */
    override fun onRefresh() {
        discoveryListAdapter.pageBean.isRefresh = true
        irc.smoothScrollToPosition(0)
        getDiscoveryData()
    }

    /**
     * A false flag makes the response append rows; the footer stays LOADING until the response
     * sets it to GONE or THE_END.
     */
    override fun onLoadMore(loadMoreView: View?) {
        discoveryListAdapter.pageBean.isRefresh = false
        irc.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getDiscoveryData()
    }

    override fun getlayoutRes(): Int {
        return R.layout.fragment_first
    }

    lateinit var discoveryListAdapter: CommonRecycleViewAdapter<TalentListBean>
    lateinit var irc: IRecyclerView
    var head: ViewGroup? = null
    /**
     * Its destination, content and time are the last three arguments of every request; they stay
     * empty strings until a ToSearchEvent arrives, and scrolltoTop resets them.
     */
    private var toSearchEvent = ToSearchEvent("", "", "")
    override fun initData() {
        super.initData()
        irc = rootView?.findViewById(R.id.irc) as IRecyclerView
        irc.layoutManager = LinearLayoutManager(context)
        discoveryListAdapter = object : CommonRecycleViewAdapter<TalentListBean>(context, R.layout.item_list_first) {
            override fun convert(helper: ViewHolderHelper, discoveryData: TalentListBean, position: Int) {
                val imgCover = helper.getView(R.id.img_cover) as ImageView
                val dis_title = helper.getView(R.id.dis_title) as TextView
                val dis_desc = helper.getView(R.id.dis_desc) as TextView
                // The type string is parsed as an integer, so a non-numeric type throws
                // NumberFormatException during binding. Type 2 rows show only the image and open
                // WebActivity with img_url; every other type shows title and description and opens
                // MyHomepagActivity with talent_id.
                if (2 == java.lang.Integer.parseInt(discoveryData.type)) {

                    // Holders are recycled, so each bind sets a new click listener that captures
                    // this row's data and replaces the one left by the previous row.
                    helper.convertView.onClick {
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("url", discoveryData.img_url)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivityForResult(intent, -1, null)
                        } else {
                            activity.startActivityForResult(intent, -1)
                        }
                    }
                    // Both branches set visibility, because a recycled holder may still carry the
                    // state of the other type.
                    dis_title.visibility = View.GONE
                    dis_desc.visibility = View.GONE
                } else {
                    dis_title.visibility = View.VISIBLE
                    dis_desc.visibility = View.VISIBLE
                    dis_title.text = discoveryData.talent_title
                    dis_desc.text = discoveryData.talent_info
                    helper.convertView.onClick {
                        val options = Bundle()
                        // The same bundle goes into the intent extras and is also passed as the
                        // start options.
                        options.putString("talentId", discoveryData.talent_id)
                        val intent = Intent(activity, MyHomepagActivity::class.java)
                        intent.putExtras(options)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivity(intent, options)
                        } else {
                            activity.startActivity(intent)
                        }
                    }
                }


                // The cover loads for both types; on failure, default_img is shown.
                Glide.with(mContext).load(discoveryData.talent_img).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.default_img).crossFade().into(imgCover)
            }
        }
        irc.adapter = discoveryListAdapter
        irc.setOnRefreshListener(this)
        irc.setOnLoadMoreListener(this)
        // getDiscoveryData reads this header's children by index (0 player, 1 title, 2
        // description), so the child order of item_video must stay the same.
        head = View.inflate(activity, R.layout.item_video, null) as ViewGroup
        irc.addHeaderView(head)

        irc.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Releases all videos only when the active player belongs to the header, the detached
            // view's type equals Integer.MIN_VALUE + 1, and the player is in the playing state.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jcVideoPlayer = JCVideoPlayerManager.listener()
                val layoutManager = irc.layoutManager as LinearLayoutManager
                val viewType = layoutManager.getItemViewType(view)
                if (null != jcVideoPlayer && head?.indexOfChild(jcVideoPlayer as JCVideoPlayerStandard) != -1 && viewType == java.lang.Integer.MIN_VALUE + 1) {
                    // release the header video while it is playing
                    if (jcVideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        JCVideoPlayer.releaseAllVideos()
                    }
                }
            }
        })
        // Passes hot_city as it stands at click time, which is the list from the latest successful
        // response or empty before one.
        view!!.findViewById<RelativeLayout>(R.id.search).onClick {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("hotcity", hot_city as Serializable)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
        }
        // Starting in the refreshing state is what brings the first page in.
        irc.setRefreshing(true)
    }

    /**
     * Replaced by the list from each successful response.
     */
    var hot_city = ArrayList<String>()

    /**
     * Page size and page number come from the adapter's pageBean; the search filter comes from
     * toSearchEvent.
     */
    private fun getDiscoveryData() {
        HttpMethods.get().getDiscoveryInfo(object : Observer<HttpResult<DiscoveryResult>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(result: HttpResult<DiscoveryResult>) {
                if (result.result == BaseActivity.SUCCESS) {
                    hot_city = result.datas.hot_city
                    // The header's video and texts change only on refresh; load-more responses
                    // leave them alone.
                    if (discoveryListAdapter.pageBean.isRefresh) {
                        val system_info = result.datas.system_info

                        val jcVideoPlayerStandard = head?.getChildAt(0) as JCVideoPlayerStandard
                        val vido_tv1 = head?.getChildAt(1) as TextView
                        val vido_tv2 = head?.getChildAt(2) as TextView
                        // The thumbnail is loaded only when setUp returns true.
                        if (jcVideoPlayerStandard.setUp(system_info.system_video, 0, "")) {
                            Glide.with(activity).load(system_info.system_imgvideo).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.default_video).crossFade().into(jcVideoPlayerStandard.thumbImageView)
                        }

                        vido_tv2.text = system_info.system_desc
                        vido_tv1.text = system_info.system_title
                    }

                    val discoveryData: List<TalentListBean>? = result.datas.talent_list
                    returnVideosListData(discoveryData)
                    // The server's hasmore flag alone decides whether another page can be
                    // requested.
                    if (result.datas.pageInfo.isHasmore) {
                        irc.setLoadMoreEnabled(true)
                    } else {
                        irc.setLoadMoreEnabled(false)
                    }
                } else {
                    // On a non-success result, the spinner stops and the footer shows THE_END.
                    // Rows are cleared only on refresh, so a failed load-more keeps the pages
                    // already shown.
                    irc.setRefreshing(false)
                    irc.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                    if (discoveryListAdapter.pageBean.isRefresh) {
                        discoveryListAdapter.clear()
                    }
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                }
            }

            // On a transport error, the list stays as it is, and both the spinner and the footer
            // are hidden.
            override fun onError(e: Throwable) {
                Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                irc.setRefreshing(false)
                irc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            }

            override fun onComplete() {

            }
        }, discoveryListAdapter.pageBean.rows, discoveryListAdapter.pageBean.loadPage, toSearchEvent.destination, toSearchEvent.content, toSearchEvent.time)
    }


    @Subscriber(mode = ThreadMode.MAIN)
    fun scrolltoTop(eventScrollToTop: EventScrollToTop) {
        // Does nothing while a refresh is already running; otherwise it drops any search filter,
        // so the refresh loads the unfiltered list.
        if (!irc.isRefreh) {
            toSearchEvent = ToSearchEvent("", "", "")
            irc.setRefreshing(true)
        }
    }
    @Subscriber(mode = ThreadMode.MAIN)
    fun toSearchEvent(toSearchEvent: ToSearchEvent) {
        // The filter is stored before refreshing, so the request started by setRefreshing(true)
        // uses it.
        this.toSearchEvent = toSearchEvent
        irc.setRefreshing(true)
    }
    /**
     * A null list changes nothing here, not even the spinner. On refresh, any list, empty or not,
     * replaces all rows. On load-more, 5 items are appended and the footer is hidden, while 0
     * items set the footer to THE_END.
     */
    fun returnVideosListData(discoveryData: List<TalentListBean>?) {
        discoveryData?.let {
            if (discoveryListAdapter.pageBean.isRefresh) {
                irc.setRefreshing(false)
                discoveryListAdapter.replaceAll(discoveryData)
            } else {
                if (discoveryData.size > 0) {
                    irc.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    discoveryListAdapter.addAll(discoveryData)
                } else {
                    irc.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                }
            }
        }
    }


}
