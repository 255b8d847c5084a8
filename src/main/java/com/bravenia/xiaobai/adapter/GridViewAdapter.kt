/*
 * Shows image thumbnails in a grid of square cells sized from the screen width and opens a
 * full-screen pager over the whole list when a cell is tapped. getView builds each cell and wires
 * its tap to showPigPic with the shared list and the tapped index. showPigPic builds a popup whose
 * counter text follows the pager's current page.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.PopupWindow
import android.widget.TextView
import com.torletia.Interface.OnBannerChangeListener
import com.torletia.widget.BannerLayout
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.DynamicData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.commonlibrary.utils.ScreenUtil
import com.example.commonlibrary.utils.ViewHolderUtil
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class GridViewAdapter(var context: Activity, var arrays: List<DynamicData.MomentsList.ImageData>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val data = arrays[position]
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.item_dynamic_grid)
        val imageView = holder.getImageView(R.id.item_dynamic_img)
        // Three columns share the screen width minus what dip2px returns for 90. For a 1080 px
        // screen and 270 from dip2px, each cell is 810 / 3 = 270 px, and integer division drops
        // any remainder.
        var cellWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(90f)) / 3
        var linearParams = imageView.layoutParams
        linearParams.width = cellWidth
        imageView.layoutParams = linearParams
        // The height gets the same value as the width, so every cell is square.
        linearParams = imageView.layoutParams
        linearParams.height = cellWidth
        imageView.layoutParams = linearParams
        // Glide decodes at the cell size and crops to fill it, showing the grey color while
        // loading and on error.
        Glide.with(context).load(data.img).placeholder(R.color.color_B2B2B2).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.color.color_B2B2B2).override(cellWidth, cellWidth).centerCrop().into(imageView)

        holder.convertView.onClick {
            showPigPic(arrays, position)
        }
        return holder.convertView

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {

        // This returns the index itself, not the image data.
        return position

    }

    override fun getCount(): Int {

        return arrays.size

    }


    /**
     * 显示大图
     */
    fun showPigPic(content: List<DynamicData.MomentsList.ImageData>, position: Int) {
        var popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.contentView = View.inflate(context, R.layout.showbigpic_board, null)
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.contentView.findViewById<View>(R.id.pop_blank).onClick {
            popupWindow.dismiss()
        }
        // Only above KitKat is the pop_line view collapsed to zero height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            popupWindow.contentView.find<View>(R.id.pop_line).layoutParams.height = 0
        }
        // The counter is one-based, so tapping the third of nine images shows "3/9".
        popupWindow.contentView.find<TextView>(R.id.pic_text).setText(
                (position + 1).toString() + "/" + content.size)
        val bannerlayout = popupWindow.contentView.findViewById<View>(R.id.pic_bannerlayout) as BannerLayout
        bannerlayout.initListResources(content)
        popupWindow.animationStyle = R.style.pay_borad_style
        // The current item is set after initListResources has loaded the list, so the pager opens
        // on the tapped image.
        bannerlayout.currentItem = position
        bannerlayout.addOnPageChangeListener(object : OnBannerChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This position is the pager's new page, not the tapped index; the counter is
            // rewritten the same one-based way.
            override fun onPageSelected(position: Int) {
                popupWindow.contentView.find<TextView>(R.id.pic_text).setText((position + 1).toString() + "/" + content.size)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The popup is match-parent in both directions, so placing it at the top of the activity's
        // content view covers that view.
        popupWindow.showAtLocation(context.findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }
}
