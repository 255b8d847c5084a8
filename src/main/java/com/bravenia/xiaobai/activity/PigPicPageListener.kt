/*
 * Banner listener that writes a one-based position and the total page count into the popup's page
 * label.
 */
package com.bravenia.xiaobai.activity

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.torletia.Interface.OnBannerChangeListener
import com.bravenia.xiaobai.R

/**
 * Keeps the popup's page counter in step with the banner; scroll callbacks do nothing.
 */
class PigPicPageListener(private val popupWindow: PopupWindow,
               private val activity: OrderDetailActivity,
               private val initialPosition: Int,
               private val content: ArrayList<*>) : OnBannerChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Looks up R.id.page in the popup content on every call and writes position+1 over the content
     * size, so position 2 with four items shows 3/4.
     */
    override fun onPageSelected(position: Int) {
        (popupWindow.contentView.findViewById<View>(R.id.page) as TextView).text = (position + 1).toString() + "/" + content.size

    }
}
