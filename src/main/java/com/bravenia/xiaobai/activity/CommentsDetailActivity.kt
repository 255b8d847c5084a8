/*
 * Shows one talent's evaluations as a paged list, switched between two kinds by the good_num and
 * bad_num radio buttons, with up to three image thumbnails per row, the talent's reply, and a
 * full-screen image viewer. initData reads the talent id, builds the adapter and checks good_num,
 * whose listener makes the first getAllEvaluate request. Every reload sets pageBean.isRefresh
 * first, which tells onNext and initViews whether to replace the list or append to it. The type
 * field and the talentName field carry state between the request callbacks and row binding. A
 * successful reply screen reloads whichever tab is checked.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.aspsine.irecyclerview.widget.LoadMoreFooterView
import com.torletia.Interface.BannerModelCallBack
import com.torletia.Interface.OnBannerChangeListener
import com.torletia.widget.BannerLayout
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.CommentsDetailData
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_commentsdetail.*
import kotlinx.android.synthetic.main.showbigpic_board.view.*

import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentsDetailActivity : BaseActivity(), OnLoadMoreListener {


    lateinit var commentsListAdapter: CommonRecycleViewAdapter<CommentsDetailData.EvaluateList>
    lateinit var talentId:String
    lateinit var talentName:String
    /**
     * Sent as the last argument of getAllEvaluate. The good_num paths set it to "1" and the
     * bad_num paths set it to "2", in both the radio listeners and onActivityResult.
     */
    var type = "1"
    /**
     * Read from SPUtil under "talent". Row binding uses it with a match between talentId and the
     * stored "user_id" to decide whether the reply button appears.
     */
    var talent = false
    override fun getlayoutRes() = R.layout.activity_commentsdetail
    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.all_comments_)
        // Both !! operators throw if the extras bundle or the string is missing. Only an empty id
        // reaches the finish branch below.
        talentId = intent.extras!!.getString(DetailSecondActivity.TALENT_ID)!!
        talent = SPUtil.getBoolean(this, "talent")
        // The return leaves initData, so an empty id also skips the radio listeners and the
        // initial load further down.
        if (TextUtils.isEmpty(talentId)) {
            finish()
            return
        } else{
            commments_irc.layoutManager = LinearLayoutManager(this)
            commments_irc.setHasFixedSize(true)
            commentsListAdapter = object : CommonRecycleViewAdapter<CommentsDetailData.EvaluateList>(this, R.layout.item_list_new_comments) {
                override fun convert(helper: ViewHolderHelper, discoveryData: CommentsDetailData.EvaluateList, position: Int) {

                    val line = helper.getView<View>(R.id.line)
                    val images = discoveryData.images
                    val commments_imgs_ll = helper.getView<View>(R.id.commments_imgs_ll)
                    if (images != null && images.size > 0){
                        commments_imgs_ll.visibility = View.VISIBLE
                        val commmets_img1 = helper.getView<ImageView>(R.id.commmets_img1)
                        val commmets_img2 = helper.getView<ImageView>(R.id.commmets_img2)
                        val commmets_img3 = helper.getView<ImageView>(R.id.commmets_img3)
                        // Rows are recycled, so each image view is cleared first. Without this a
                        // row could keep an older row's picture or open its images. With two
                        // images, the third view stays cleared with no listener.
                        listOf(commmets_img1, commmets_img2, commmets_img3).forEach { Glide.clear(it); it.setOnClickListener(null) }
                        val imageList = ArrayList<ImageData>()
                        // map builds one Glide request per image and also fills imageList with
                        // every image. forEachIndexed then binds only indices 0 to 2. With five
                        // images, three thumbnails show, but the viewer opened from any of them
                        // pages through all five.
                        images.map {
                            imageList.add(ImageData(it.evaluate_id, it.img))
                            Glide.with(this@CommentsDetailActivity).load(it.img)

                        }.forEachIndexed { index, it ->
                            when(index){
                                0 -> {
                                    it.into(commmets_img1)
                                    commmets_img1.setOnClickListener {
                                        showPigPic(imageList, 0)
                                    }
                                }
                                1 -> {
                                    it.into(commmets_img2)
                                    commmets_img2.setOnClickListener {
                                        showPigPic(imageList, 1)
                                    }
                                }
                                2 -> {
                                    it.into(commmets_img3)
                                    commmets_img3.setOnClickListener {
                                        showPigPic(imageList, 2)
                                    }
                                }
                            }
                        }
                    } else{
                        commments_imgs_ll.visibility = View.GONE
                    }
                    // The divider line is shown only above the first row.
                    if (position == 0) {
                        line.visibility = View.VISIBLE
                    } else {
                        line.visibility = View.GONE
                    }
                    helper.getView<TextView>(R.id.name_tv).setText(discoveryData.member_name)
                    helper.getView<TextView>(R.id.order_id).setText("订单号: ${discoveryData.order_sn}")
                    val evaluate_reply_ll = helper.getView<View>(R.id.evaluate_reply_ll)
                    val talent_to_reply = helper.getView<ImageView>(R.id.talent_to_reply)
                    val evaluate_reply = discoveryData.evaluate_reply
                    // A non-empty reply hides the reply button and shows the reply text,
                    // URL-decoded and prefixed with talentName. talentName is filled in onNext on
                    // a refresh.
                    if (!evaluate_reply.isNullOrEmpty()) {
                        evaluate_reply_ll.visibility = View.VISIBLE
                        talent_to_reply.visibility = View.GONE
                        helper.getView<TextView>(R.id.talent_name).setText("$talentName:\t")
                        helper.getView<TextView>(R.id.evaluate_reply).setText(EncodeUtils.urlDecode(discoveryData.evaluate_reply))
                    } else {
                        evaluate_reply_ll.visibility = View.GONE
                        // The reply button appears only when the signed-in user is a talent and is
                        // the talent whose evaluations are listed.
                        if (talent && talentId == SPUtil.getString(this@CommentsDetailActivity, "user_id")){
                            talent_to_reply.visibility = View.VISIBLE
                            talent_to_reply.onClick {
                                val replyIntent = Intent(this@CommentsDetailActivity, ReplyMemberActivity::class.java).apply {
                                    putExtra("id", discoveryData.evaluate_id)
                                }
                                // 1108: request code of the reply screen, handled in onActivityResult
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    startActivityForResult(replyIntent, 1108, null)
                                } else {
                                    startActivityForResult(replyIntent, 1108)
                                }
                            }
                        } else{
                            talent_to_reply.visibility = View.GONE
                            // The empty handler replaces any click action that a recycled view
                            // kept from an earlier row.
                            talent_to_reply.onClick {  }
                        }
                    }

                    // addtime is in seconds and is multiplied by 1000 for milliseconds, so "1"
                    // becomes 1000 ms. toLong throws if the string is not a number.
                    helper.getView<TextView>(R.id.content_stamp_tv).setText("${DateFormat.format("MM-dd HH:mm", discoveryData.addtime.toLong() * 1000)}")
                    helper.getView<TextView>(R.id.content_tv).setText(EncodeUtils.urlDecode(discoveryData.evaluate_content))
                    Glide.with(this@CommentsDetailActivity).load(discoveryData.member_avatar).transform(GlideCircleTransform(this@CommentsDetailActivity)).into(helper.getView<ImageView>(R.id.head_img))
                }
            }
            commments_irc.adapter = commentsListAdapter
            commments_irc.setOnLoadMoreListener(this)
        }
        // Checking a button calls the listener, and so does unchecking it. Only the newly checked
        // button reloads, as a refresh of its own type.
        good_num.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                commentsListAdapter.pageBean.isRefresh = true
                type = "1"
                getAllEvaluate()
            }
        }
        bad_num.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                commentsListAdapter.pageBean.isRefresh = true
                type = "2"
                getAllEvaluate()
            }
        }
        // Checking good_num runs the listener above when the state changes, and that makes the
        // first request.
        good_num.isChecked = true
    }

    /**
     * isRefresh false makes onNext keep the counters and makes initViews append rather than
     * replace.
     */
    override fun onLoadMore(loadMoreView: View?) {
        commentsListAdapter.pageBean.isRefresh = false
        commments_irc.loadMoreStatus = LoadMoreFooterView.Status.LOADING
        getAllEvaluate()
    }
    private fun getAllEvaluate() {
        // The request sends the talent id, the adapter's page size and page number from pageBean,
        // and the current type.
        HttpMethods.get().getAllEvaluate(object : Observer<HttpResult<CommentsDetailData>> {
            override fun onComplete() {
            }

            override fun onNext(result: HttpResult<CommentsDetailData >) {
                // SUCCESS hides the empty placeholder. NODATAS on a refresh clears the list and
                // shows it; on a later page it only ends paging. Any other result only shows the
                // server message.
                if (result.result == SUCCESS){
                    commments_datas_ll.visibility = View.INVISIBLE
                    val datas = result.datas
                    datas?.let {

                        // The good and bad counts and talentName are only updated on a refresh.
                        // Load-more pages leave them as they were.
                        if ( commentsListAdapter.pageBean.isRefresh){
                            good_num.text = "好评(${datas.evaluate_num!!.good_num})"
                            bad_num.text = "差评(${datas.evaluate_num!!.bad_num})"
                            talentName = datas.talent_info.talent_name
                        }
                        // The server's hasmore flag alone decides whether the list can page
                        // further.
                        if (datas.pageInfo!!.hasmore){
                            commments_irc.isLoadMoreEnabled = true
                        } else{
                            commments_irc.isLoadMoreEnabled = false
                        }
                        initViews(datas.evaluate_list)
                    }

                } else if (result.result == NODATAS){
                    if (commentsListAdapter.pageBean.isRefresh) {
                        commentsListAdapter.clear()
                        commments_datas_ll.visibility = View.VISIBLE
                    }
                    commments_irc.isLoadMoreEnabled = false
                } else{
                    toast(result.msg)
                }

            }

            // A failed request only stops further paging. The list and the placeholder keep their
            // current state.
            override fun onError(e: Throwable) {
                commments_irc.isLoadMoreEnabled = false
            }

            override fun onSubscribe(d: Disposable) {
            }
        }, talentId, commentsListAdapter.pageBean.rows, commentsListAdapter.pageBean.loadPage, type)
    }

    /**
     * On a refresh it stops the refresh indicator and replaces all rows. On load-more, a non-empty
     * page is appended and the footer hidden, while an empty page sets the footer to THE_END. A
     * null list changes nothing.
     */
    private fun initViews(evaluateList: List<CommentsDetailData.EvaluateList>?) {
        evaluateList?.let {
            if (commentsListAdapter.pageBean.isRefresh) {
                commments_irc.isRefreshing = false
                commentsListAdapter.replaceAll(evaluateList)
            } else {
                if (evaluateList.size > 0) {
                    commments_irc.loadMoreStatus = LoadMoreFooterView.Status.GONE
                    commentsListAdapter.addAll(evaluateList)
                } else {
                    commments_irc.loadMoreStatus = LoadMoreFooterView.Status.THE_END
                }
            }
        }
    }

    /**
     * Only an OK result for request code 1108, sent by the reply button, reloads. The type is
     * taken from the checked radio button so the current tab is fetched again from a refresh. Any
     * other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1108 && resultCode == Activity.RESULT_OK){
            when(good_rg.checkedRadioButtonId){
                R.id.good_num -> {
                    commentsListAdapter.pageBean.isRefresh = true
                    type = "1"
                    getAllEvaluate()
                }
                R.id.bad_num ->{
                    commentsListAdapter.pageBean.isRefresh = true
                    type = "2"
                    getAllEvaluate()
                }
            }
        }
    }

    /**
     * Adapts one image to the banner: the URL comes from thumbnailSmallPath, which holds the image
     * address, and the title from bucketDisplayName, which holds the evaluate id. Both getters
     * read the properties declared below, which are initialized from the constructor parameters.
     */
    class ImageData(bucketDisplayName: String, thumbnailSmallPath: String) : BannerModelCallBack<String> {
        override fun getBannerUrl() = thumbnailSmallPath
        override fun getBannerTitle() = bucketDisplayName

        var bucketDisplayName:String = bucketDisplayName
        var thumbnailSmallPath:String = thumbnailSmallPath
    }
    /**
     * Opens a full-screen viewer at the tapped image. The label is 1-based,
     * so position 0 of 3 images reads "1/3".
     */
    fun showPigPic(content: ArrayList<ImageData>, position: Int) {
        // A popup that fills the screen in both directions.
        val showBigPicWindow = (PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        showBigPicWindow.contentView = View.inflate(this, R.layout.showbigpic_board,null)
        // A non-null background together with focusable lets the popup be dismissed with the back
        // key on older platform versions. Outside touches are still turned off.
        showBigPicWindow.setBackgroundDrawable(ColorDrawable())
        showBigPicWindow.isOutsideTouchable = false
        showBigPicWindow.isFocusable = true
        showBigPicWindow.contentView.close_pop_iv.onClick { showBigPicWindow.dismiss() }
        // Above KITKAT the pop_line view collapses to zero height. On KITKAT and below it keeps
        // its layout height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            showBigPicWindow.contentView.findViewById<View>(R.id.pop_line).layoutParams.height = 0
        }
        showBigPicWindow.contentView.findViewById<TextView>(R.id.pic_num_tv).setText("${position + 1}/${content.size}")
        val bannerLayout = showBigPicWindow.contentView.findViewById<BannerLayout>(R.id.pic_bannerlayout)
        bannerLayout.initListResources(content)
        showBigPicWindow.animationStyle = R.style.pay_borad_style
        // The start page is set after initListResources, so the banner already holds the full list
        // when it moves to the tapped index.
        bannerLayout.setCurrentItem(position)
        bannerLayout.addOnPageChangeListener(object : OnBannerChangeListener {
            // Keeps the label in step with swiping. The 0-based page becomes 1-based, so the last
            // of four reads "4/4".
            override fun onPageSelected(position: Int) {
                showBigPicWindow.contentView.findViewById<TextView>(R.id.pic_num_tv).setText("${position + 1}/${content.size}")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Shown anchored to the top of the activity's content view at offset 0,0.
        showBigPicWindow.showAtLocation(findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }

}
