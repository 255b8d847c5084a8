/*
 * Shows a two-column staggered list of strategy items that the user can refresh by pulling down
 * and page by scrolling, and opens a detail screen when an item is tapped. onRefresh and
 * onLoadMore both set the adapter's pageBean.isRefresh flag and then call getOrderData, which
 * requests a page using pageBean.rows and pageBean.loadPage. The reply is handled in onNext and
 * returnListData, and the isRefresh flag decides whether items replace the list or are appended.
 * Both methods also decide whether further load-more is allowed and what the footer shows.
 */
package com.bravenia.xiaobai.activity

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
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.StrategyResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.ScreenUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.sdk25.coroutines.onClick

class AllTalentGonglueActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Assigned in initData, so getOrderData and the callbacks must not run before initData.
     */
    lateinit var iRecyclerView : IRecyclerView

    /**
     * Binds each StrategyResult.GoodsList to item_list_strategy, and its pageBean carries the
     * paging state shared by every request.
     */
    lateinit var orderListAdapter : CommonRecycleViewAdapter<StrategyResult.GoodsList>

    override fun getlayoutRes() = R.layout.activity_alltalentgonglue
    override fun initData() {
        super.initData()
        (findViewById(R.id.toolbar_title) as TextView).setText(R.string.alltalentgonglue)

        iRecyclerView = findViewById(R.id.alltalentgonglue_irc) as IRecyclerView

        iRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        orderListAdapter = object : CommonRecycleViewAdapter<StrategyResult.GoodsList>(this, R.layout.item_list_strategy){

            // Fills the text fields, sizes the image from the item's own width-to-height ratio,
            // and sets a click handler that opens the detail screen.
            override fun convert(helper: ViewHolderHelper, orderListBean: StrategyResult.GoodsList, position: Int) {

                val imageView = helper.getView<ImageView>(R.id.strategy_item_img)
                helper.getView<TextView>(R.id.strategy_item_title).setText(orderListBean.goods_name)
                helper.getView<TextView>(R.id.strategy_item_content).setText(orderListBean.goods_jingle)
                helper.getView<TextView>(R.id.strategy_item_see).setText(orderListBean.times)
                /** 获取图片宽高比 */
                val goods_image_width = orderListBean.goods_image_width
                val goods_image_hight = orderListBean.goods_image_hight
                // For example, an 800 by 400 image gives rate 2, so a 540-pixel-wide cell gets a
                // height of 540 / 2 = 270.
                val rate = goods_image_width/goods_image_hight

                Log.i("realWidth"," rate============" + rate)
                /** 先测量控件*/
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                /** imageView.measuredWidth==0:说明还没开始测量，
                 * 所以给个默认值==屏幕宽度的一半*/
                val mSuperManWidth = if (imageView.measuredWidth!=0) imageView.measuredWidth  else (ScreenUtil.getScreenWidth(this@AllTalentGonglueActivity))/2

                /** 计算展示图片需要展示的高度*/
                val realHeight = mSuperManWidth/rate
                // Only the cell height changes from item to item; the width is the same value for
                // every item unless measuring returns a width.
                Log.i("realWidth"," imageView.measuredWidth====================" + mSuperManWidth)
                Log.i("realWidth","realHeight====================" + realHeight)

                // Loading at exactly the computed width and height gives each cell the image's
                // proportions, so the staggered columns line up with the content.
                Glide.with(this@AllTalentGonglueActivity).load(orderListBean.goods_image).error(R.drawable.default_img)
                        .override(mSuperManWidth,realHeight.toInt())
                        .into(imageView)

                // The detail screen is told which item was tapped only through the goodsId extra.
                helper.convertView.onClick {
                    val intent = Intent(this@AllTalentGonglueActivity, StrategyDetailActivity::class.java)
                    intent.putExtra("goodsId", orderListBean.goods_id)
                    // requestCode -1: no result expected
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        this@AllTalentGonglueActivity.startActivityForResult(intent, -1, null)
                    } else {
                        this@AllTalentGonglueActivity.startActivityForResult(intent, -1)
                    }
                }
            }
        }
        iRecyclerView.setHasFixedSize(true)
        iRecyclerView.adapter = orderListAdapter
        iRecyclerView.setOnRefreshListener(this)
        iRecyclerView.setOnLoadMoreListener(this)
        // Starts the list in the refreshing state, so the first load takes the same path as a
        // pull-to-refresh.
        iRecyclerView.setRefreshing(true)
    }

    /**
     * [onRefresh]刷新
     * */
    override fun onRefresh() {
        // Set before the request so that the reply replaces the list rather than appending to it.
        orderListAdapter.pageBean.isRefresh = true
        getOrderData()
    }

    private fun getOrderData() {

        // The page size and page number come from pageBean, and the same observer handles both
        // refresh and load-more replies.
        HttpMethods.get().getStrategy(object : Observer<HttpResult<StrategyResult>>{
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: HttpResult<StrategyResult>) {
                if (result.result == SUCCESS){
                    returnListData(result.datas.goods_list)
                    // Load-more stays switched on only while the server reports that more pages
                    // exist.
                    if (result.datas.pageInfo.hasmore){
                        iRecyclerView.setLoadMoreEnabled(true)
                    }else{
                        // 无更多数据
                        iRecyclerView.setLoadMoreEnabled(false)
                    }
                }else if (result.result == NODATAS){
                    // No data empties the list on a refresh; on a load-more it only ends paging.
                    if (orderListAdapter.pageBean.isRefresh) {
                        orderListAdapter.clear()
                    } else {
                        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                    }
                    iRecyclerView.setLoadMoreEnabled(false)
                    iRecyclerView.setRefreshing(false)
                }else{
                    // Any other result code stops both indicators and leaves the current list
                    // unchanged.
                    iRecyclerView.setRefreshing(false)
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                }
            }

            // A failed request leaves the list as it was and only stops the indicators.
            override fun onError(e: Throwable) {
                Toast.makeText(this@AllTalentGonglueActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
                iRecyclerView.setRefreshing(false)
                iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            }

            override fun onComplete() {
            }
        },orderListAdapter.pageBean.rows,orderListAdapter.pageBean.loadPage)
    }

    /**
     * [onLoadMore]加载更多
     * */
    override fun onLoadMore(loadMoreView: View?) {
        // Marks this request as an append, so that returnListData and the NODATAS branch treat its
        // reply as a further page.
        orderListAdapter.pageBean.isRefresh = false
        // The footer stays in LOADING until the reply or onError sets it to GONE or THE_END.
        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getOrderData()
    }

    /**
     * A null list is ignored. On a refresh, the list is replaced even when the new list is empty.
     * On a load-more, a non-empty list is appended.
     */
    fun returnListData(order_list : List<StrategyResult.GoodsList>?){
        if (order_list != null){
            if (orderListAdapter.pageBean.isRefresh ){
                iRecyclerView.setRefreshing(false)
                orderListAdapter.replaceAll(order_list)
            }else{
                // An empty page during load-more means paging has ended, so the footer shows
                // THE_END and nothing is appended.
                if (order_list.size > 0){
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    orderListAdapter.addAll(order_list)
                }else{
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END)
                }
            }
        }

    }
}
