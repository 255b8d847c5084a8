/*
 * Shows one order's details and drives its payment, completion and review actions. initData reads
 * the order id from the intent, fetches the order and hands the result to initViews, which fills
 * the screen according to order_state and to the stored talent flag. initData runs again when the
 * unpaid countdown ends, after a successful completion request and on each CommentsFinishEvent.
 * Buttons in OrderBottomView call back into the BottomListener overrides, which open lazily built
 * popups, a confirm dialog or the comment screen. Alipay results arrive through mHandler and the
 * other payment's through onActivityResult, and both can open the pay success popup.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.torletia.Interface.BannerModelCallBack
import com.torletia.Interface.OnBannerChangeListener
import com.torletia.widget.BannerLayout
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.alipay.PayResult
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.OrderInfoResult
import com.bravenia.xiaobai.event.CommentsFinishEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.OrderBottomView
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.Utils
import io.github.rockerhieu.emojicon.EmojiconTextView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.util.Calendar

/**
 * Acts as the OrderBottomView.BottomListener registered in initViews; the overrides below handle
 * its pay, confirm, consult, complete and comment actions.
 */
class OrderDetailActivity : BaseActivity(), OrderBottomView.BottomListener {
    companion object {
        /**
         * Intent extra keys: ORDER_ID must hold the order id or the screen closes; COMFROM holds
         * the simple class name of the opening activity, which is compared only with
         * JoinActivity's.
         */
        val ORDER_ID = "order_id"
        val COMFROM = "comfrom"
        /**
         * Codes compared with the respCode extra in onActivityResult; any other code, including
         * the empty default, is ignored.
         */
        val REQUEST_WEI_SUCCESS = "00"
        val REQUEST_WEI_FAIL = "01"
        val REQUEST_WEI_CANCEL = "02"
    }

    /**
     * The pay, success and comments popups are built on first use and then reused, so their
     * listeners are bound once; onDestroy dismisses all three.
     */
    private var payWindow: PopupWindow? = null
    var talent: Boolean = false
    private var successWindow: PopupWindow? = null
    private var commentsWindow: PopupWindow?=null
    /**
     * Subscription of the latest order detail request, kept so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Set by initViews from the loaded order and read by orderPay; an empty value means the pay
     * board is not opened.
     */
    lateinit var pay_sn: String
    lateinit var order_id: String
    lateinit var comfrom: String


    override fun getlayoutRes(): Int {
        return R.layout.activity_order_detail
    }

    override fun initData() {
        super.initData()
        // A reload stops the pending unpaid countdown; initViews starts it again while the order
        // is unpaid.
        App.instance.handler.removeCallbacksAndMessages(null)
        // extras!! throws if the activity was started with no extras at all; extras that lack the
        // id finish the screen instead.
        val orderId: String? = intent.extras!!.getString(ORDER_ID)
        if (orderId == null){
            finish()
            return
        }
        order_id = orderId
        // The stored talent flag picks which party the screen shows: true shows the member and
        // hides the bottom actions, false shows the talent and the actions.
        talent = SPUtil.getBoolean(this, "talent")
        // The string template turns a missing extra into the text null, so comfrom is never null
        // and simply fails the JoinActivity comparison.
        comfrom = "${intent.extras!!.getString(COMFROM)}"
        // When opened from JoinActivity the header shows confirm wording, and initViews later
        // leaves order_state_msg alone and skips the unpaid countdown, so this text stays.
        if (comfrom == JoinActivity::class.java.simpleName){
            find<TextView>(R.id.order_title).setText(R.string.confirm_order)
            find<TextView>(R.id.order_state_msg_miaoshi).setText(R.string.confirm_order_msg)
        }

        // The dialog shown on subscribe is dismissed by onError or onComplete; a reply whose
        // result differs from SUCCESS only shows its msg, leaving views from any earlier load in
        // place.
        HttpMethods.get().getOrderDetail(object : Observer<HttpResult<OrderInfoResult>> {
            override fun onSubscribe(d: Disposable) {
                disposable = d
                showDialog()
            }

            override fun onNext(result: HttpResult<OrderInfoResult>) {
                if (result.result == SUCCESS) {
                    initViews(result.datas.order_info)
                } else {
                    this@OrderDetailActivity.toast(result.msg)
                }
            }

            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }
        }, order_id)
    }

    /**
     * Renders the order in three parts: the state message chosen by order_state, the bottom
     * actions for a non-talent user, and the counterpart's card, which is the member for a talent
     * and the talent otherwise. Runs on every successful load, including reloads.
     */
    fun initViews(orderInfo: OrderInfoResult.OrderInfoBean) {
        pay_sn = orderInfo.pay_sn
        val talent_info = orderInfo.extend_talent
        val member_info = orderInfo.memberInfo

        val order_state = orderInfo.order_state


        if (comfrom != JoinActivity::class.java.simpleName){
            find<TextView>(R.id.order_state_msg).setText(orderInfo.order_state_msg)
        }
        // States not listed here leave order_state_msg_miaoshi as the layout or an earlier load
        // left it.
        when (order_state) {
            0 -> {
                find<TextView>(R.id.order_state_msg_miaoshi).setText("\u8ba2\u5355\u5df2\u53d6\u6d88")
                find<TextView>(R.id.order_state_msg_miaoshi).setEnabled(false)
                // State 0 also raises a dialog that back presses and outside touches cannot close;
                // both of its buttons only dismiss it.
                val dialog = Utils.showDialog(this, View.inflate(this, R.layout.confirm_dialog, null))
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.find<View>(R.id.cancle_tv).onClick { dialog.dismiss() }
                dialog.find<TextView>(R.id.text_tv).setText("\u8ba2\u5355\u5df2\u53d6\u6d88")
                dialog.find<View>(R.id.confirm_tv).onClick { dialog.dismiss() }
                dialog.show()
            }
            10 -> {
                //未付款
                if (comfrom != JoinActivity::class.java.simpleName){
                    val add_time = orderInfo.add_time
                    // add_time is compared in seconds. Example: an order added 360 seconds ago
                    // gives l = 360 and minutes = 15 - 6 = 9; integer division drops partial
                    // minutes, so 419 seconds still gives 9.
                    val currentTimeInMillis = Calendar.getInstance().getTimeInMillis() / 1000
                    val l = currentTimeInMillis - add_time
                    val minutes = 15 - (l / 60)
                    find<TextView>(R.id.order_state_msg_miaoshi).setText("\u8ba2\u5355\u5df2\u751f\u6210, \u8bf7${minutes}\u5206\u949f\u5185\u5b8c\u6210\u652f\u4ed8")
                    find<TextView>(R.id.order_state_msg_miaoshi).setEnabled(true)
                    // If the window has already passed, minutes is zero or negative, and the first
                    // tick a minute later reloads the order instead of counting down.
                    setTime(minutes)
                }
            }

            20 -> {
                //已支付
                find<TextView>(R.id.order_state_msg_miaoshi).setText("\u8ba2\u5355\u5df2\u652f\u4ed8, \u8bf7\u548c\u65c5\u884c\u5e08\u4fdd\u6301\u8054\u7cfb, \u795d\u60a8\u65c5\u9014\u6109\u5feb")
            }
            30 -> {
                //待确认完成
                find<TextView>(R.id.order_state_msg_miaoshi).setText("\u4f53\u9a8c\u5df2\u5b8c\u6210, \u786e\u8ba4\u5b8c\u6210\u540e\u6211\u4eec\u4f1a\u5c06\u6b3e\u9879\u8f6c\u4ea4\u7ed9\u65c5\u884c\u5e08")
            }

            35 -> {
                //待评价
                find<TextView>(R.id.order_state_msg_miaoshi).setText("\u4f53\u9a8c\u5df2\u5b8c\u6210, \u60a8\u53ef\u4ee5\u5bf9\u65c5\u884c\u5e08\u7684\u8868\u73b0\u4f5c\u51fa\u8bc4\u4ef7")
            }
            40 -> {
                //已完成
                find<RelativeLayout>(R.id.item_list_new_comments_rl).setVisibility(View.VISIBLE)
                // The evaluation card shows the member's avatar: a talent reads it from the order,
                // while other users use the avatar stored on this device.
                if (talent) {
                    convert(member_info.member_avatar, orderInfo.extend_evaluate)
                }else {
                    convert(SPUtil.getString(this, "member_avatar"), orderInfo.extend_evaluate)
                }
                find<TextView>(R.id.order_state_msg_miaoshi).setText("\u4f53\u9a8c\u5df2\u5b8c\u6210")
                // This disables order_state_msg, not the description line set just above.
                find<TextView>(R.id.order_state_msg).setEnabled(false)
            }
        }

        //当前用户是旅游者
        if (!talent) {
            // Registering this activity routes the bottom view's buttons to the BottomListener
            // overrides below.
            find<OrderBottomView>(R.id.order_bottom_view).setonBottomListener(this)
            find<OrderBottomView>(R.id.order_bottom_view).initViews(order_state, orderInfo)
            find<OrderBottomView>(R.id.order_bottom_view).setVisibility(View.VISIBLE)
            find<View>(R.id.pay_line).setVisibility(View.VISIBLE)

        }else {
            find<OrderBottomView>(R.id.order_bottom_view).setVisibility(View.GONE)
            find<View>(R.id.pay_line).setVisibility(View.GONE)
        }
        find<TextView>(R.id.order_amount).setText(orderInfo.order_amount)

        var talent_location = talent_info.talent_location
        find<TextView>(R.id.goods_name).setText(orderInfo.goods_title)
        find<TextView>(R.id.order_time).setText(orderInfo.order_time)
        find<TextView>(R.id.order_num).setText(orderInfo.order_sn)

        find<TextView>(R.id.goods_address).setText(talent_location)
        // order_joiner is shown with a fixed suffix appended.
        find<TextView>(R.id.order_joiner).setText(orderInfo.order_joiner+"\u4eba")

        if (talent) {
            find<LinearLayout>(R.id.member_ll).setVisibility(View.VISIBLE)
            find<LinearLayout>(R.id.talent_ll).setVisibility(View.GONE)
            find<TextView>(R.id.member_detail_name).setText(member_info.member_name)
            find<TextView>(R.id.member_phone).setText("\u624b\u673a\u53f7\uff1a"+member_info.member_mobile)
            find<TextView>(R.id.member_idcard).setText("\u8eab\u4efd\u8bc1\uff1a"+member_info.member_idcard)
            // Both branches load the avatar into the same user_avatar view, cropped round by
            // GlideCircleTransform.
            Glide.with(this)
                    .load(member_info.member_avatar)
                    .transform(GlideCircleTransform(this))
                    .into(find<ImageView>(R.id.user_avatar))
        }else {
            find<LinearLayout>(R.id.member_ll).setVisibility(View.GONE)
            find<LinearLayout>(R.id.talent_ll).setVisibility(View.VISIBLE)
            find<TextView>(R.id.talent_name).setText(talent_info?.talent_name)
            find<TextView>(R.id.talent_title).setText(talent_info?.talent_title)
            // Anko's coroutine onClick runs the block with a coroutine scope as receiver; the
            // scope and the clicked view are both passed on to HomepageClickHandler, which also
            // holds the order.
            find<RelativeLayout>(R.id.talent_container).onClick {
                HomepageClickHandler(this@OrderDetailActivity, orderInfo).invoke(this, it)
            }
            Glide.with(this)
                    .load(talent_info.talent_avatar)
                    .transform(GlideCircleTransform(this))
                    .into(find<ImageView>(R.id.user_avatar))
        }
    }

    /**
     * Fills the evaluation card for a finished order: image strip, author, order number, the reply
     * or a reply button for a talent, date, text and the author's avatar. The content and reply
     * are URL-decoded with EncodeUtils before display.
     */
    fun convert(member_avatar_url: String, discoveryData: OrderInfoResult.OrderInfoBean.ExtendEvaluate) {

        val evaluate_images = discoveryData.images
        // Only the first three images are loaded into the three slots, but images holds every
        // image, so the viewer can page through all of them. Slot n opens the viewer at index n.
        if (evaluate_images != null && evaluate_images.size > 0) {
            find<LinearLayout>(R.id.commments_imgs_ll).setVisibility(View.VISIBLE)
            var images = ArrayList<ImageData>()
            var rlist = ArrayList<DrawableTypeRequest<String>>()

            // Each image becomes an ImageData whose banner title is its evaluate_id and whose URL
            // is img, plus a Glide request for the same URL.
            evaluate_images.forEach {
                images.add(ImageData(it.evaluate_id, it.img))
                rlist.add(Glide.with(this).load(it.img))
            }

            // 最多展示前三张评价图片
            for ((index, request) in rlist.withIndex()) {
                when (index) {
                    0 -> {
                        request.into(find<ImageView>(R.id.commmets_img1))
                        find<ImageView>(R.id.commmets_img1).setOnClickListener { showPigPic(images, 0) }
                    }
                    1 -> {
                        request.into(find<ImageView>(R.id.commmets_img2))
                        find<ImageView>(R.id.commmets_img2).setOnClickListener { showPigPic(images, 1) }
                    }
                    2 -> {
                        request.into(find<ImageView>(R.id.commmets_img3))
                        find<ImageView>(R.id.commmets_img3).setOnClickListener { showPigPic(images, 2) }
                    }
                }
            }


        }else {
            find<LinearLayout>(R.id.commments_imgs_ll).setVisibility(View.GONE)
        }

        find<TextView>(R.id.member_name).setText(discoveryData.evaluate_member_name)
        find<TextView>(R.id.order_sn).setText("\u8ba2\u5355\u53f7: " + discoveryData.order_sn)

        // With no reply the reply area gets a white background and only a talent gets the reply
        // button; for other users its visibility stays as the layout or a previous load set it.
        if (discoveryData.evaluate_reply.isNullOrEmpty()) {
            find<LinearLayout>(R.id.evaluate_reply_ll).setBackgroundResource(R.color.white)

            //当前用户是旅行师
            if (talent) {
                find<ImageView>(R.id.talent_to_reply).setVisibility(View.VISIBLE)
                find<ImageView>(R.id.talent_to_reply).onClick {
                    ReplyClickHandler(this@OrderDetailActivity, discoveryData).invoke(this, it)
                }
            }
        }else {
            find<ImageView>(R.id.talent_to_reply).setVisibility(View.GONE)

            // The reply label uses the member_name stored on this device, followed by a colon and
            // a tab.
            find<TextView>(R.id.evaluate_reply_name).setText(SPUtil.getString(this, "member_name")+":\t")
            find<EmojiconTextView>(R.id.evaluate_reply).setText(EncodeUtils.urlDecode(discoveryData.evaluate_reply))
        }

        // addtime is in seconds, so it is multiplied by 1000 for DateFormat, which takes
        // milliseconds.
        find<TextView>(R.id.geval_addtime).setText(DateFormat.format("yyyy-MM-dd", discoveryData.addtime.toLong() * 1000).toString())
        find<TextView>(R.id.geval_content).setText(EncodeUtils.urlDecode(discoveryData.evaluate_content))

        Glide.with(this)
                .load(member_avatar_url)
                .transform(GlideCircleTransform(this))
                .into(find<ImageView>(R.id.member_avatar))
    }

    // 每分钟刷新一次剩余支付时间，到时后重新加载订单
    private fun setTime(minutes: Long) {
        // Each run captures the minutes passed to its own call, so the chain counts down one post
        // at a time. Example: starting at 3, runs a minute apart show 2 and then 1, and the third
        // run finds 0, clears the shared handler and reloads.
        App.instance.handler.postDelayed(object : Runnable{
            override fun run() {
                val min = minutes - 1
                if (min > 0){
                    find<TextView>(R.id.order_state_msg_miaoshi).setText("\u8ba2\u5355\u5df2\u751f\u6210, \u8bf7${min}\u5206\u949f\u5185\u5b8c\u6210\u652f\u4ed8")
                    setTime(min)
                }else {
                    // This clears every callback and message on the application-wide handler, not
                    // only this chain, before initData reloads the order.
                    App.instance.handler.removeCallbacksAndMessages(null)
                    initData()
                }
            }

        }, 1000*60)
    }

    /**
     * Builds a new full-screen window on every call, pages it to currentPos and shows the position
     * as a one-based counter. Example: currentPos 1 in a list of 4 shows 2/4.
     */
    fun showPigPic(content: ArrayList<ImageData>, currentPos: Int) {
        val showBigPicWindow: PopupWindow? = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showBigPicWindow?.contentView = View.inflate(this, R.layout.showbigpic_board, null)
        showBigPicWindow?.setBackgroundDrawable(ColorDrawable())
        showBigPicWindow?.isOutsideTouchable = false
        // Focusable so the window takes key input such as the back key, while touches outside it
        // do nothing.
        showBigPicWindow?.isFocusable = true
        showBigPicWindow?.contentView?.find<View>(R.id.close)?.onClick {
            showBigPicWindow?.dismiss()
        }
        // Above KitKat the pop_line view is collapsed to zero height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            showBigPicWindow?.contentView?.find<View>(R.id.pop_line)?.layoutParams?.height = 0
        }

        showBigPicWindow?.contentView?.findViewById<TextView>(R.id.page)?.setText((currentPos + 1).toString() + "/" + content.size)
        showBigPicWindow?.contentView?.findViewById<BannerLayout>(R.id.pic_bannerlayout)?.initListResources(content)
        showBigPicWindow?.animationStyle = R.style.pay_borad_style
        showBigPicWindow?.contentView?.findViewById<BannerLayout>(R.id.pic_bannerlayout)?.setCurrentItem(currentPos)
        // The page change listener is given the window, this activity, the start position and the
        // image list.
        showBigPicWindow?.contentView?.findViewById<BannerLayout>(R.id.pic_bannerlayout)?.addOnPageChangeListener(PigPicPageListener(showBigPicWindow!!, this, currentPos, content))

        showBigPicWindow?.showAtLocation(find<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }



    /**
     * The pay board opens only when the loaded order carries a non-empty pay_sn.
     */
    override fun orderPay() {
        if (pay_sn.length != 0) {
            topay()
        }
    }


    /**
     * Confirming and consulting both open the same customer service chat.
     */
    override fun orderConfirm() {
        startCustomerServiceChat()
    }
    override fun orderConsult() {
        startCustomerServiceChat()
    }
    /**
     * Completion goes through a confirm dialog that back presses and outside touches cannot close;
     * only the confirm button sends the request, cancel just dismisses it.
     */
    override fun orderComplete() {
        var dialog = Utils.showDialog(this, View.inflate(this, R.layout.confirm_dialog, null))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.find<View>(R.id.cancle_tv).onClick { dialog.dismiss() }
        dialog.find<View>(R.id.confirm_tv).onClick {
            dialog.dismiss()
            ToOrderComplete()
        }
        dialog.show()
    }

    /**
     * Runs on the main thread when a CommentsFinishEvent is posted, reloading the order so its new
     * state and evaluation show.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    fun commentsFinishEvent(commentsFinishEvent: CommentsFinishEvent) {
        initData()
    }

    /**
     * Sends the completion request for order_id; a SUCCESS reply logs its data and reloads the
     * screen, any other reply only shows its msg.
     */
    fun ToOrderComplete() {
        HttpMethods.get().orderComplete(object : Observer<HttpResult<Any>> {
            override fun onError(e: Throwable) {
                dismissDialog()
            }
            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }
            override fun onNext(result: HttpResult<Any>) {
                if (result.result == SUCCESS) {
                    this@OrderDetailActivity.ToLog(result.datas.toString())
                    initData()
                } else {
                    this@OrderDetailActivity.toast(result.msg)
                }
            }
        }, order_id)
    }

    /**
     * Opens the comment screen, passing the order id under the same order_id key this screen
     * reads.
     */
    override fun orderCommnets() {
        val intent = Intent(this, ToCommentsTalentActivity::class.java)
        intent.putExtra("order_id", order_id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, -1, null)
        } else {
            startActivityForResult(intent, -1)
        }
    }


    /**
     * The pay board is built once and reused, so its buttons are wired only on the first call: the
     * Alipay button gets TopayPopupClick with the window and this activity, the other button
     * TopayDismissHandler with the window.
     */
    fun topay() {
        if (payWindow == null) {
            payWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            payWindow?.setBackgroundDrawable(ColorDrawable())
            payWindow?.setOutsideTouchable(false)
            payWindow?.setFocusable(true)
            payWindow?.setContentView(View.inflate(this.applicationContext, R.layout.pay_board, null))
            payWindow?.animationStyle = R.style.pay_borad_style
            payWindow?.contentView?.find<View>(R.id.pay_alipay)?.setOnClickListener(TopayPopupClick(payWindow!!, this))
            payWindow?.contentView?.find<View>(R.id.pay_weixin)?.onClick(handler = TopayDismissHandler(payWindow!!))
        }
        payWindow?.showAtLocation(window.findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }

    /**
     * Built once with a two-page ViewPager; later calls rewind the pager to the first page before
     * showing, so a reopened window does not start on the second page.
     */
    fun showCommentsSuccess() {
        if (commentsWindow == null) {
            commentsWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            commentsWindow?.setBackgroundDrawable(ColorDrawable())
            commentsWindow?.setOutsideTouchable(false)
            commentsWindow?.setFocusable(true)
            commentsWindow?.setContentView(View.inflate(this.applicationContext, R.layout.pay_comments_board, null))
            commentsWindow?.animationStyle = R.style.pay_borad_style

            commentsWindow?.contentView?.find<View>(R.id.commmets_close)?.onClick { commentsWindow?.dismiss() }

            var pageLayouts = ArrayList<Int>()
            pageLayouts.add(R.layout.comments_board)
            pageLayouts.add(R.layout.comments_success_board)
            commentsWindow?.contentView?.find<ViewPager>(R.id.commmets_vp)?.setAdapter(CommentsPagerAdapter(commentsWindow!!, pageLayouts, this))

        }else {
            commentsWindow?.contentView?.find<ViewPager>(R.id.commmets_vp)?.setCurrentItem(0)
        }
        // The window is centred and anchored to the first child of the content view.
        commentsWindow?.showAtLocation(this.find<ViewGroup>(android.R.id.content)?.getChildAt(0), Gravity.CENTER, 0, 0)

    }

    private fun toComment(type: Int, s: String, viewPager: ViewPager) {
    }

    /**
     * Built once with its three buttons bound to listeners that hold this activity; later calls
     * only show the saved window.
     */
    fun showPaySuccess() {
        if (successWindow == null) {
            successWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            successWindow?.setBackgroundDrawable(ColorDrawable())
            successWindow?.setOutsideTouchable(false)
            successWindow?.setFocusable(true)
            successWindow?.setContentView(View.inflate(this.applicationContext, R.layout.pay_success_board, null))
            successWindow?.animationStyle = R.style.pay_borad_style

            successWindow?.contentView?.find<View>(R.id.check_order)?.setOnClickListener(PaySuccessPopupClick(successWindow!!, this))
            successWindow?.contentView?.find<View>(R.id.order_close)?.setOnClickListener(PaySuccessRefreshClick(this))
            successWindow?.contentView?.find<View>(R.id.back_enter)?.setOnClickListener(PaySuccessMainClick(this))
        }

        successWindow?.showAtLocation(this.find<ViewGroup>(android.R.id.content)?.getChildAt(0), Gravity.CENTER, 0, 0)
    }


    /**
     * Popups still showing after the activity goes would leak their windows. Clearing the shared
     * handler stops a pending countdown from calling initData on a destroyed screen, and disposing
     * the order request stops its answer from filling one.
     */
    override fun onDestroy() {
        super.onDestroy()
        payWindow?.dismiss()
        successWindow?.dismiss()
        commentsWindow?.dismiss()
        App.instance.handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
    }

    //阿里支付
    fun aliPay(orderInfo: String) {
        // payV2 blocks until the payment ends, so it runs on a new thread and hands the result map
        // to mHandler for handling on the main thread.
        val payRunnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(this@OrderDetailActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }


    /**
     * Created with no looper argument while the activity is built on the main thread, so messages
     * sent from the pay thread are handled there, where toasts and popups may be shown.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The message object is the map returned by payV2; PayResult reads the status from it.
            val result = msg.obj as Map<String, String>
            val payResult = PayResult(result)
            val resultStatus = payResult.getResultStatus()
            Log.i("PayResult", payResult.getResult().toString())
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                this@OrderDetailActivity.toast("\u652f\u4ed8\u6210\u529f")
                // Only a success also opens the pay success popup; the other statuses just show a
                // toast.
                showPaySuccess()

            } else {
                // "8000"代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    this@OrderDetailActivity.toast("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d")

                } else {
                    // 其他值判断为支付失败
                    this@OrderDetailActivity.toast("\u652f\u4ed8\u5931\u8d25")
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are read; respCode and respMsg stay empty when data is null, and an
     * empty or unknown code matches none of the branches, so nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            var respCode = ""
            var respMsg = ""
            if (data != null) {
                respCode = data!!.getExtras()!!.getString("respCode")
                respMsg = data!!.getExtras()!!.getString("respMsg")
            }
            if (respCode == REQUEST_WEI_SUCCESS) {
                this.ToLog("weiPay: "+ respMsg)                      //支付成功
                // Success opens the same popup as a successful Alipay payment.
                showPaySuccess()
                toast(respMsg)
            } else if (respCode == REQUEST_WEI_FAIL) {
                this.ToLog("weiPay: "+ respMsg)
                toast(respMsg)
            }else if (respCode == REQUEST_WEI_CANCEL) {
                Log.d(TAG, "weiPay: "+ respMsg)
                toast(respMsg)
            }
        }
    }

    /**
     * Adapts one evaluation image for BannerLayout: getBannerUrl returns thumbnailSmallPath and
     * getBannerTitle returns bucketDisplayName, which convert fills with the image URL and the
     * evaluate_id.
     */
    class ImageData(var bucketDisplayName: String, var thumbnailSmallPath: String) : BannerModelCallBack<String> {
        override fun getBannerUrl(): String {
            return thumbnailSmallPath
        }

        override fun getBannerTitle(): String {
            return bucketDisplayName
        }
    }
}
