/*
 * Shows a paged list of orders for one order state taken from the fragment's arguments, with
 * pull-to-refresh and load-more. initData builds the row adapter, registers this fragment as both
 * listeners and starts the first refresh. onRefresh and onLoadMore set the adapter's
 * pageBean.isRefresh flag and call getOrderData. getOrderData sends the result to returnListData
 * or to the empty and failure branches, and isRefresh decides there whether rows are replaced or
 * appended. The talent preference picks whether a row shows the member's name, avatar and order
 * number, or the talent's name, avatar and order time.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.bravenia.xiaobai.activity.OrderDetailActivity
import com.bravenia.xiaobai.constant.State
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderManageResult
import com.bravenia.xiaobai.data.OrderManageResult.OrderListBean
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 订单列表
 */
class OrderFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        val STATE = "state"

        /**
         * This is the only place that fills the arguments Bundle. getOrderData reads STATE back
         * from it, so instances should be built here and not with the bare constructor.
         */
        fun newInstance(state: State): OrderFragment {
            val orderFragment = OrderFragment()
            var bundle = Bundle()
            bundle.putInt(STATE, state.value)
            orderFragment.arguments = bundle
            return orderFragment
        }
    }

    //红人身份
    var talent = false

    /**
     * Cast from the host activity in initData. It supplies the preferences context, the request
     * key and the launcher for the detail screen, so the host must be a BaseActivity.
     */
    lateinit var mActivity: BaseActivity
    override fun getlayoutRes(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {
        super.initData()
        mActivity = activity as BaseActivity

        // Read once per initData. A later change to the preference does not reach rows that are
        // bound afterwards.
        talent = SPUtil.getBoolean(mActivity, "talent")
        iRecyclerView = rootView?.findViewById(R.id.irecyclerview) as IRecyclerView
        iRecyclerView.layoutManager = LinearLayoutManager(context)

        // Binds one OrderListBean to item_list_order. Name, avatar and time fields come from
        // different sources depending on talent, while content, title and cost are shared.
        orderListAdapter = object : CommonRecycleViewAdapter<OrderListBean>(context, R.layout.item_list_order) {
            override fun convert(helper: ViewHolderHelper, orderListBean: OrderListBean, position: Int) {
                var item_tv_content = helper.getView(R.id.item_tv_content) as TextView
                item_tv_content.setText(orderListBean.order_state_msg)

                var item_tv_order_name = helper.getView(R.id.item_tv_order_name) as TextView
                item_tv_order_name.text = orderListBean.goods_title

                val memberInfo = orderListBean.memberInfo

                // In talent mode the time slot shows the order number instead of the time, and the
                // avatar comes from memberInfo rather than from the order itself.
                if (talent) {
                    (helper?.getView(R.id.item_tv_name) as TextView)?.setText(memberInfo?.member_name)
                    Glide.with(this@OrderFragment)
                            .load(memberInfo?.member_avatar + "")
                            .transform(GlideCircleTransform(context))
                            .into(helper?.getView(R.id.item_iv_icon) as ImageView?)
                    (helper?.getView(R.id.item_tv_time) as TextView)?.setText("订单号：" + orderListBean.order_sn)
                } else {
                    (helper?.getView(R.id.item_tv_time) as TextView)?.setText(orderListBean.order_time)
                    (helper?.getView(R.id.item_tv_name) as TextView)?.setText(orderListBean.talent_name)
                    Glide.with(this@OrderFragment)
                            .load(orderListBean.talent_avatar)
                            .transform(GlideCircleTransform(context))
                            .into(helper?.getView(R.id.item_iv_icon) as ImageView?)
                }

                (helper?.getView(R.id.item_tv_cost) as TextView?)?.setText(getString(R.string.order_count).replace("#", orderListBean.order_amount.toString(), false))

                var evaluation_state = orderListBean.evaluation_state
                when (evaluation_state) {
                    State.ORDER_OBLIGATION.value -> {
                    }
                    State.ORDER_PAYMENT.value -> {
                    }
                    State.ORDER_FINISHI.value -> {
                    }
                }

                // Each bind replaces the row's click handler, so a recycled view opens the order
                // it currently shows. The same Bundle holding ORDER_ID is passed both as extras
                // and as the options argument on API 16 and above.
                helper.convertView.onClick {
                    var order_id = orderListBean.order_id
                    var options = Bundle()
                    options.putString(OrderDetailActivity.ORDER_ID, order_id)
                    val intent = Intent(mActivity, OrderDetailActivity::class.java)
                    intent.putExtras(options)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mActivity.startActivity(intent, options)
                    } else {
                        mActivity.startActivity(intent)
                    }
                }


            }
        }

        iRecyclerView.setHasFixedSize(true);
        iRecyclerView.setAdapter(orderListAdapter);
        iRecyclerView.setOnRefreshListener(this);
        iRecyclerView.setOnLoadMoreListener(this);
        // The listeners are registered before this call, so the opening refresh reaches onRefresh
        // and loads the first page.
        iRecyclerView.setRefreshing(true)
    }

    lateinit var iRecyclerView: IRecyclerView
    lateinit var orderListAdapter: CommonRecycleViewAdapter<OrderListBean>


    override fun onRefresh() {
        // Marks this request as a reload. onNext and returnListData read the flag to replace the
        // rows or to empty the list on NODATAS.
        orderListAdapter.pageBean.isRefresh = true
        getOrderData()
    }

    private fun getOrderData() {

        // Holds the int that newInstance stored from State.value. It is sent unchanged as the
        // filter of the request.
        var state = arguments.getInt(STATE)

        // Every request uses the host's key, the state filter and the page size and page number
        // held in the adapter's pageBean.
        HttpMethods.get().orderManage(object : Observer<HttpResult<OrderManageResult>> {
            override fun onSubscribe(d: Disposable) {
            }

            // A network failure leaves the current rows in place and only stops the refresh
            // spinner and the footer.
            override fun onError(e: Throwable) {
                Toast.makeText(activity, R.string.error_net, Toast.LENGTH_SHORT).show()
                iRecyclerView.setRefreshing(false)
                iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
            }

            override fun onComplete() {
            }

            override fun onNext(result: HttpResult<OrderManageResult>) {
                if (result.result == BaseActivity.SUCCESS) {
                    // A successful response hides the empty-state layout even before the rows are
                    // checked.
                    view.findViewById<LinearLayout>(R.id.order_datas_ll).visibility = View.INVISIBLE
                    var pageInfo = result.datas.pageInfo
                    // Load-more follows hasmore. When pageInfo is missing, the previous load-more
                    // setting stays as it was.
                    if (pageInfo != null) {
                        if (pageInfo.hasmore) {
                            iRecyclerView.setLoadMoreEnabled(true)
                        } else {
                            iRecyclerView.setLoadMoreEnabled(false)
                        }
                    }

                    var order_list = result.datas.order_list
                    if (order_list != null) {
                        returnListData(order_list)
                    } else {
                        // A success without order_list changes no rows and only stops both
                        // indicators.
                        iRecyclerView.setRefreshing(false)
                        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                    }

                } else {
                    // NODATAS on a refresh empties the list and shows the empty-state layout; on a
                    // later page it only ends paging. Any other failure code only stops the spinner
                    // and the loading footer, so the list keeps its current rows.
                    if (result.result == BaseActivity.NODATAS) {
                        if (orderListAdapter.pageBean.isRefresh) {
                            orderListAdapter.clear()
                            view.findViewById<LinearLayout>(R.id.order_datas_ll).visibility = View.VISIBLE
                        }
                        iRecyclerView.setLoadMoreEnabled(false)
                    }
                    iRecyclerView.setRefreshing(false)
                    iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE)
                }
            }
        }, mActivity.key, state, orderListAdapter.pageBean.rows, orderListAdapter.pageBean.loadPage)
    }

    override fun onLoadMore(loadMoreView: View?) {
        orderListAdapter.pageBean.isRefresh = false
        // Shows the loading footer before the request. The success path of returnListData sets it
        // back to GONE or THE_END, and the error paths set it to GONE.
        iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING)
        getOrderData()
    }

    /**
     * A refresh replaces every row and stops the spinner. Load-more appends rows and hides the
     * footer, or shows THE_END when the page is empty. For example, a refresh returning 10 orders
     * leaves exactly those 10, and a later load-more returning 0 keeps the 10 and shows THE_END.
     */
    fun returnListData(order_list: List<OrderListBean>?) {
        if (order_list != null) {
            // The refresh branch does not change the footer status, and an empty refreshed list
            // simply clears the rows.
            if (orderListAdapter.pageBean.isRefresh) {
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
