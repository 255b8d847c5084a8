/*
 * Shows strategy goods in a two-column staggered grid, loaded page by page over HTTP with
 * pull-to-refresh and load-more. initData builds the adapter, registers this fragment as both
 * listeners and turns on the refresh header. onRefresh and onLoadMore set the adapter's page bean
 * isRefresh flag and then call getOrderData. Its observer reads that flag, directly or through
 * returnListData, to decide whether a response replaces the list, appends to it or ends paging, so
 * the flag must be set before each request.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent
import android.os.Build
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageView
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
import com.bravenia.xiaobai.activity.StrategyDetailActivity
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.StrategyResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.ScreenUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick

class StrategyFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    lateinit var iRecyclerView: IRecyclerView
    /**
     * Besides the items, the adapter owns the page bean whose isRefresh, rows and loadPage fields
     * drive every request.
     */
    lateinit var orderListAdapter: CommonRecycleViewAdapter<StrategyResult.GoodsList>

    lateinit var mActivity: BaseActivity

    override fun getlayoutRes(): Int {
        return R.layout.strategy_fragement
    }

    override fun initData() {
        super.initData()

        // The host activity must be a BaseActivity or this cast throws a ClassCastException;
        // mActivity is later used to read the screen width.
        mActivity = activity as BaseActivity
        iRecyclerView = rootView?.findViewById(R.id.strategy_irc) as IRecyclerView
        // Two columns, which is why the image width falls back to half the screen width in
        // convert.
        iRecyclerView.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        orderListAdapter = object : CommonRecycleViewAdapter<StrategyResult.GoodsList>(context, R.layout.item_list_strategy) {
            override fun convert(helper: ViewHolderHelper, orderListBean: StrategyResult.GoodsList, position: Int) {
                val imageView = helper.getView(R.id.strategy_item_img) as ImageView

                (helper.getView(R.id.strategy_item_title) as TextView).text = orderListBean.goods_name
                (helper.getView(R.id.strategy_item_content) as TextView).text = orderListBean.goods_jingle
                (helper.getView(R.id.strategy_item_see) as TextView).text = orderListBean.times
                helper.convertView.onClick {
                    val intent = Intent(activity, StrategyDetailActivity::class.java)
                    intent.putExtra("goodsId", orderListBean.goods_id)
                    // The startActivityForResult overload with an options bundle exists only from
                    // Jelly Bean on; both branches pass request code -1, and a negative request
                    // code means no result is delivered back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivityForResult(intent, -1, null)
                    } else {
                        activity.startActivityForResult(intent, -1)
                    }
                }

                // scale the image height to the item width, keeping the aspect ratio
                val width = orderListBean.goods_image_width
                val height = orderListBean.goods_image_hight
                val rate = width / height
                Log.i("realWidth", " rate============" + rate)
                // Measuring with UNSPECIFIED specs asks the view for its preferred size before
                // layout; when that is 0, the width falls back to half the screen, e.g. 540 px on
                // a 1080 px wide screen, one grid column.
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                val imageViewWidth = if (imageView.measuredWidth != 0) imageView.measuredWidth else ScreenUtil.getScreenWidth(mActivity) / 2
                val realHeight = imageViewWidth / rate

                Log.i("realWidth", " imageView.measuredWidth====================" + imageViewWidth)
                Log.i("realWidth", "realHeight====================" + realHeight)

                // Glide ties the request to this fragment's lifecycle, decodes at the computed
                // size and shows default_img when loading fails.
                Glide.with(this@StrategyFragment)
                        .load(orderListBean.goods_image)
                        .error(R.drawable.default_img)
                        .override(imageViewWidth, realHeight.toInt())
                        .into(imageView)
            }
        }

        iRecyclerView.setHasFixedSize(true)
        iRecyclerView.adapter = orderListAdapter
        iRecyclerView.setOnRefreshListener(this)
        iRecyclerView.setOnLoadMoreListener(this)
        iRecyclerView.setRefreshing(true)
    }

    override fun onRefresh() {
        orderListAdapter.getPageBean().isRefresh = true
        getOrderData()
    }

    private fun getOrderData() {
        // The last two arguments are the page size and page number read from the adapter's page
        // bean when the request is made.
        HttpMethods.get().getStrategy(object : Observer<HttpResult<StrategyResult>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(result: HttpResult<StrategyResult>) {
                if (result.result == BaseActivity.SUCCESS) {

                    returnListData(result.datas.goods_list)

                    // Load-more stays enabled only while the server reports another page.
                    if (result.datas.pageInfo.hasmore) {
                        iRecyclerView.isLoadMoreEnabled = true
                    } else {
                        iRecyclerView.isLoadMoreEnabled = false
                    }

                } else if (result.result == BaseActivity.NODATAS) {
                    //首页无数据时，清空数据；加载更多时只结束分页
                    if (orderListAdapter.getPageBean().isRefresh) {
                        orderListAdapter.clear()
                    } else {
                        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                    }

                    // Whether this was a refresh or a load-more, no data ends paging and closes
                    // the refresh header.
                    iRecyclerView.isLoadMoreEnabled = false
                    iRecyclerView.setRefreshing(false)
                } else {
                    // Any other result code leaves the list as it is and only stops the refresh
                    // header and the load-more footer.
                    iRecyclerView.setRefreshing(false)
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                }
            }

            // A network failure keeps the current items, shows a toast and stops both indicators.
            override fun onError(e: Throwable) {
                Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                iRecyclerView.setRefreshing(false)
                iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            }

            override fun onComplete() {

            }
        }, orderListAdapter.pageBean.rows, orderListAdapter.pageBean.loadPage)

    }

    override fun onLoadMore(loadMoreView: View?) {
        // Marking this as not a refresh makes the response append to the list, and the footer
        // shows LOADING until the response handler changes it.
        orderListAdapter.getPageBean().isRefresh = false
        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getOrderData()

    }

    /**
     * Applies a successful page: a refresh closes the header and replaces all items, a non-empty
     * later page is appended, and an empty later page sets the footer to THE_END; a null list
     * changes nothing.
     */
    fun returnListData(order_list: List<StrategyResult.GoodsList>?) {

        if (order_list != null) {
            if (orderListAdapter.getPageBean().isRefresh) {
                iRecyclerView.setRefreshing(false)
                orderListAdapter.replaceAll(order_list)
            } else {
                if (order_list.size > 0) {
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    orderListAdapter.addAll(order_list)
                } else {
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                }
            }
        }
    }
}
