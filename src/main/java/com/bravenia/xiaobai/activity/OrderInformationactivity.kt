/*
 * Shows three order lists in a ViewPager under a row of three tabs, with a sliding indicator that
 * tracks the swipe. Without a login key, initData opens the login screen and finishes before any
 * of this is built. Tab clicks and page swipes both end in itemClick, which sets the pager page
 * and marks one tab selected. On an order refresh event, the visible page's iRecyclerView gets
 * setRefreshing(true) and every other page has hasFetchData cleared.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.text.TextUtils
import android.widget.LinearLayout
import android.support.v4.view.ViewPager

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.event.OrderRefeshEven
import com.bravenia.xiaobai.constant.State
import com.bravenia.xiaobai.fragment.BaseFragment
import com.bravenia.xiaobai.fragment.OrderFragment
import com.example.commonlibrary.utils.ScreenUtil

import kotlinx.android.synthetic.main.activity_order_information.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class OrderInformationactivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Built lazily on first use. List index matches the tab index: 0 is pay_wait, 1 is
     * experience_wait and 2 is pay_finish. The OrderFragment cast in onEvent holds because every
     * entry comes from OrderFragment.newInstance.
     */
    private val arrayList by lazy {
        arrayListOf(
                OrderFragment.newInstance(State.ORDER_OBLIGATION) as BaseFragment,
                OrderFragment.newInstance(State.ORDER_PAYMENT) as BaseFragment,
                OrderFragment.newInstance(State.ORDER_FINISHI) as BaseFragment
        )
    }

    /**
     * One third of the screen width, set in initData before any scroll callback uses it.
     */
    private var screenItemWidth: Int = 0

    override fun getlayoutRes(): Int {
        return R.layout.activity_order_information
    }

    override fun initData() {
        super.initData()
        // When key is null or empty, the user is sent to log in. A negative request code makes
        // startActivityForResult act like startActivity, so no result comes back to this activity.
        if (TextUtils.isEmpty(key)) {
            val intent = Intent(this, LoginByCodeActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
            finish()
            return
        }
        // Integer division drops the remainder: a 1080 px wide screen gives 360.
        screenItemWidth = ScreenUtil.getScreenWidth(this) / 3
        slide_point.layoutParams = LinearLayout.LayoutParams(screenItemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        toolbar_title.setText(R.string.order_info)
        order_information_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = arrayList.size
            override fun getItem(position: Int): Fragment = arrayList[position]
        }
        order_information_vp.addOnPageChangeListener(this)
        // The pager starts on page 0, so the first tab is marked selected to match.
        pay_wait.isSelected = true
        pay_wait.onClick {
            itemClick(0)
        }
        experience_wait.onClick {
            itemClick(1)
        }
        pay_finish.onClick {
            itemClick(2)
        }
    }

    /**
     * Positions outside 0..2 still set currentItem but leave every tab's selection flag as it was.
     */
    private fun itemClick(position: Int) {
        order_information_vp.currentItem = position
        when (position) {
            0 -> {
                pay_wait.isSelected = true
                experience_wait.isSelected = false
                pay_finish.isSelected = false
            }
            1 -> {
                experience_wait.isSelected = true
                pay_wait.isSelected = false
                pay_finish.isSelected = false
            }
            2 -> {
                pay_finish.isSelected = true
                experience_wait.isSelected = false
                pay_wait.isSelected = false
            }
            else -> {

            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val layoutParams = slide_point.layoutParams as LinearLayout.LayoutParams
        // The indicator's left edge follows the swipe. For example, position 1 at offset 0.5 with
        // a width of 360 gives 360 + 180 = 540.
        layoutParams.leftMargin = position * screenItemWidth + (positionOffset * screenItemWidth).toInt()
        // The params are reassigned on every callback, so the final one at offset 0 lays the
        // indicator out under the selected tab.
        slide_point.layoutParams = layoutParams
    }

    override fun onPageSelected(position: Int) {
        // Swipes reuse the tab-click path, so selection flags are set in one place.
        itemClick(position)
    }


    /**
     * Runs on the main thread because it touches views.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    fun onEvent(orderRefeshEven: OrderRefeshEven) {
        arrayList.forEachIndexed { index, baseFragment ->
            if (index == order_information_vp.currentItem) (baseFragment as OrderFragment).iRecyclerView.setRefreshing(true)
            else {
                baseFragment.hasFetchData = false
            }
        }
    }

}
