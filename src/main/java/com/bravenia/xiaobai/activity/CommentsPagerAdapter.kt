/*
 * Builds the pages of a pager shown inside a popup window, one page for each layout id in the list
 * and in the same order. Each page view is inflated, added to the container and returned as its
 * own key. Position 0 is a comment form whose input row brings up the keyboard. Position 1 offers
 * a way back to MainActivity or on to the order.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RadioButton

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.event.OrderRefeshEven
import com.example.commonlibrary.utils.KeyboardUtils

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus

class CommentsPagerAdapter(
        private val popupWindow: PopupWindow,
        private val layouts: ArrayList<Int>,
        private val activity: OrderDetailActivity) : PagerAdapter() {

    /**
     * instantiateItem returns the page view itself as the key, so a view belongs to a key only
     * when the two are equal.
     */
    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        return view == `object`
    }



    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        // The layout is inflated with no parent, then attached to the container here. Positions
        // past 1 get a page with no click handlers.
        val view = View.inflate(activity,layouts[position], null)
        container?.addView(view)
        when(position){
            0->{
                val rbzan = view.findViewById(R.id.rbzan) as RadioButton
                val editText = view.findViewById(R.id.order_commnets_ed) as EditText
                // Tapping the row asks KeyboardUtils to show the keyboard for the comment field.
                view.findViewById<View>(R.id.order_commnets_rl).onClick {
                    KeyboardUtils.showKeyboard(activity,editText)
                }
                view.findViewById<View>(R.id.commmets_commit).onClick {
                    editText.text.toString().trim()
                    if (rbzan.isChecked){

                    }
                }
            }
            1->{
                view.findViewById<View>(R.id.back_enter).onClick {
                    val intent = Intent(activity, MainActivity::class.java)
                    // Request code -1 starts the activity without expecting a result
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivityForResult(intent, -1, null)
                    } else {
                        activity.startActivityForResult(intent, -1)
                    }
                }
                view.findViewById<View>(R.id.check_order).onClick {
                    // If the detail screen was opened from JoinActivity, this opens
                    // OrderInformationactivity and closes only the popup. Otherwise it posts
                    // OrderRefeshEven on the default EventBus, closes the popup and finishes the
                    // detail activity.
                    if (activity.comfrom.equals(JoinActivity::class.java.simpleName)){
                        val intent = Intent(activity, OrderInformationactivity::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivityForResult(intent, -1, null)
                        } else {
                            activity.startActivityForResult(intent, -1)
                        }
                        popupWindow.dismiss()
                    }else {
                        EventBus.getDefault().post(OrderRefeshEven())
                        popupWindow.dismiss()
                        activity.finish()
                    }
                }
            }
        }
        return view
    }

    /**
     * The count is the size of the layout list, so with two layouts the pager shows two pages.
     */
    override fun getCount(): Int {
       return layouts.size
    }

}
