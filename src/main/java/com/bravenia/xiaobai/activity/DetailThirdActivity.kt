/*
 * Shows one product's detail screen for a talent and goods pair passed in the launching intent.
 * onCreate reads both ids and sets up a transparent status bar; initData closes the screen if
 * either id is empty, otherwise getProduct fetches the product and hands it to initViews, which
 * fills the views and wires the click handlers. onScroll fades in the toolbar background and
 * switches the icon tint as the scroll view moves. The back and share drawables are shared fields
 * that getProduct and initViews assign and onScroll tints, so onScroll must not run before one of
 * them has set both.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.ProductResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.view.ListernerScrollView
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.DrawableUtil
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import com.example.commonlibrary.utils.ScreenUtil
import com.example.commonlibrary.utils.Utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activiy_third_detail.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class DetailThirdActivity : BaseActivity(), ListernerScrollView.OnScrollListener {


    /**
     * Both ids are assigned in onCreate; initData reads them, so it must not run before onCreate
     * or the lateinit access throws.
     */
    lateinit var talentId: String
    lateinit var goodsId: String
    /**
     * Mutated copies held so onScroll can retint them on every scroll event.
     */
    lateinit var backDrawable: Drawable
    lateinit var rightDrawable: Drawable

    override fun getlayoutRes(): Int {
        return R.layout.activiy_third_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string rather than null, which initData then treats as
        // a reason to finish.
        talentId = intent.extras?.getString(TALENT_ID) ?: ""
        goodsId = intent.extras?.getString(GOODS_ID) ?: ""
        // Above KitKat the content is laid out behind a transparent status bar; otherwise the line
        // view is hidden instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else {
            line.visibility = View.GONE
        }

        // The toolbar background starts fully transparent; onScroll raises its alpha as the page
        // scrolls.
        toolbar_bg.alpha = 0f
    }


    private fun initViews(product: ProductResult) {

        Glide.with(this).load(product.goods_image).into(goods_image)

        Glide.with(this).load(product.talent_avatar).transform(GlideCircleTransform(this)).into(user_avatar)

        Glide.with(this).load(product.goods_content?.pic1).into(pic1)

        Glide.with(this).load(product.goods_content?.pic2).into(pic2)


        val goods_content_detail = product.goods_content_detail.toString()

        goods_price.text = "￥${product.goods_price}"

        goods_name.text = product.goods_name

        talent_name.text = product.talent_name
        talent_occupation.text = product.talent_occupation

        goods_venue.text = product.goods_venue
        goods_address.text = product.goods_address

        goods_content.text = product.goods_content?.content.toString()

        detail_tips_tv.text = product.service_process.toString()
        detail_tips_tv_.text = product.goods_instruce.toString()
        val goods_daytype = product.goods_daytype
        var now_time = product.now_time
        ToLog(now_time)
        // Only day type 2 changes the button label; types 1 and 3 keep the layout's text.
        if (goods_daytype == 2) {
            button_check_date.setText(R.string.subscribe)
        }


        // Types 1 and 3 open the calendar picker with identical extras; type 2 joins directly
        // using the server's now_time, but only when a member_name is stored, otherwise it opens
        // login first. Any other day type makes the button do nothing.
        button_check_date.onClick {
            if (goods_daytype == 1) {
                startActivityForResult(Intent(this@DetailThirdActivity, CalendarSelectActivity::class.java).apply {
                    putExtra(GOODS_ID, goodsId)
                    putExtra(TALENT_ID, talentId)
                    putExtra(GOODS_DAYTYPE, goods_daytype)
                    putExtra(CalendarSelectActivity.TALENT_TALENT_TIME, product.talent_time)
                }, -1)
            } else if (goods_daytype == 2) {
                if (SPUtil.getString(this@DetailThirdActivity, "member_name").isEmpty()) {
                    startActivityForResult(Intent(this@DetailThirdActivity, LoginByCodeActivity::class.java).apply {
                        putExtra("onlyfinsh", true)
                    }, -1)
                } else {
                    startActivityForResult(Intent(this@DetailThirdActivity, JoinActivity::class.java).apply {
                        putExtra(JoinActivity.DAYSTRING, now_time)
                        putExtra(JoinActivity.TALENT_ID, talentId)
                        putExtra(JoinActivity.GOODS_ID, goodsId)
                    }, -1)
                }

            } else if (goods_daytype == 3) {
                startActivityForResult(Intent(this@DetailThirdActivity, CalendarSelectActivity::class.java).apply {
                    putExtra(GOODS_ID, goodsId)
                    putExtra(TALENT_ID, talentId)
                    putExtra(GOODS_DAYTYPE, goods_daytype)
                    putExtra(CalendarSelectActivity.TALENT_TALENT_TIME, product.talent_time)
                }, -1)
            }
        }
        //查看体验详情
        if (goods_content_detail.isNotEmpty()) {
            check_detail_ll.onClick {
                startActivityForResult(Intent(this@DetailThirdActivity, ExperienceDetailActivity::class.java).apply {
                    putExtra(ExperienceDetailActivity.GOODS_CONTENT_DETAIL, goods_content_detail)
                }, -1)
            }
        }

        //查看老师的信息
        show_user_detail.onClick {
            // Opens the teacher's home page only when a talent id is present.
            if (!TextUtils.isEmpty(talentId)) {
                val options = Bundle()
                options.putString(UserHomeActivity.TALENT_ID, talentId)

                val intent = Intent (this@DetailThirdActivity, UserHomeActivity::class.java) .apply {
                    putExtras(options)
                }
                // The startActivity overload that takes an options Bundle exists only from API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, options)
                } else {
                    startActivity(intent)
                }
            }
        }

        scoller.setOnScrollListener(this)
        // mutate gives these drawables their own state, so tinting them in onScroll does not
        // change other users of the same resource.
        backDrawable = Utils.getDrawable(this, R.drawable.back).mutate()
        rightDrawable = Utils.getDrawable(this, R.drawable.share_black).mutate()
        detail_close.setImageDrawable(backDrawable)
        detail_right.setImageDrawable(rightDrawable)
        detail_right.onClick {
            // A negative request code makes startActivityForResult behave like startActivity, so
            // no result comes back to this screen.
            startActivityForResult(Intent(this@DetailThirdActivity, ShareUrlActivity::class.java), -1)
            overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.activity_anim_scenic_out)
        }
    }

    override fun onScroll(scrollY: Int) {
        // The 300 passed to postAtTime is an absolute uptime in milliseconds, not a delay, so the
        // runnable is queued to run as soon as the main handler reaches it.
        App.instance.handler.postAtTime({
            // Ratio of scroll distance to 120dp; for example, with 120dp equal to 360px, scrollY
            // 180 gives 0.5, which turns both icons white and sets the toolbar alpha to 0.5.
            val yRatio = scrollY.toFloat() / ScreenUtil.dip2px(120f)

            if (yRatio >= 0.5f) {

                var backD = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.WHITE))
                detail_close.setImageDrawable(backD)

                var rightD = DrawableUtil.tintDrawable(rightDrawable, ColorStateList.valueOf(Color.WHITE))
                detail_right.setImageDrawable(rightD)

            } else {

                var backD = DrawableUtil.tintDrawable(backDrawable, ColorStateList.valueOf(Color.BLACK))
                detail_close.setImageDrawable(backD)

                var rightD = DrawableUtil.tintDrawable(rightDrawable, ColorStateList.valueOf(Color.BLACK))
                detail_right.setImageDrawable(rightD)
            }
            toolbar_bg.alpha = yRatio

        }, 300)
    }

    private fun getProduct() {
        HttpMethods.get().getProduct(object : Observer<HttpResult<ProductResult>> {
            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onNext(result: HttpResult<ProductResult>) {
                // A success code with null datas leaves the screen unfilled and shows no message;
                // any other code toasts the server message.
                if (result.result == SUCCESS) {
                    val product = result.datas
                    if (product != null) {
                        initViews(product)
                    }
                } else {
                    toast(result.msg)
                }
            }

            // The loading dialog opened in onSubscribe is dismissed on both error and completion,
            // so it closes whichever way the request ends.
            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

        }, talentId, goodsId)

        // The listener is registered before the product arrives, so scrolling can start before
        // initViews runs; both drawables it tints are therefore set here too.
        scoller.setOnScrollListener(this)

        backDrawable = Utils.getDrawable(this, R.drawable.back).mutate()
        rightDrawable = Utils.getDrawable(this, R.drawable.share_black).mutate()
        detail_close.setImageDrawable(backDrawable)

    }


    /**
     * Starts the customer service chat only when the stored RongCloudInitSuccess flag is true;
     * otherwise it sends the user to log in and then return.
     */
    fun online_advisory(view: View) {

        if (SPUtil.getBoolean(this, "RongCloudInitSuccess")) {
            startCustomerServiceChat()
        } else {
            startActivityForResult(Intent(this, LoginByCodeActivity::class.java).apply {
                putExtra("onlyfinsh", true)
            }, -1)
        }

    }

    override fun initData() {
        super.initData()
        // If either id is empty the screen closes without sending a request; the back button is
        // only wired when the request is made.
        if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(talentId)) finish() else {
            getProduct()
            //back button
            detail_close.onClick {
                finish()
            }
        }
    }

    /**
     * The id and day type keys are also used as extras for the calendar picker, so the sending and
     * receiving screens must read the same key strings.
     */
    companion object {
        val TALENT_ID = "talentId"
        val GOODS_ID = "goodsId"
        val GOODS_DAYTYPE = "goods_daytype"
    }

}
