/*
 * Drives a grid that lets the user pick, preview and remove images. getView treats the position
 * equal to mediaBeans.size as the add cell, which opens a multi-select gallery limited to the free
 * slots and appends its result. Every other position shows a rounded thumbnail with a delete
 * button that removes that entry. Tapping a thumbnail opens a full-screen popup pager over all
 * images, starting at that image, with a one-based "current/total" counter. Every change to
 * mediaBeans is followed by notifyDataSetChanged, so getCount and the cells stay in step with the
 * list.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.PopupWindow
import android.widget.TextView
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent
import com.torletia.Interface.OnBannerChangeListener
import com.torletia.widget.BannerLayout
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.ImageDataEngine
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideRoundTransform
import com.example.commonlibrary.utils.ViewHolderUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Grid of picked images followed by one trailing "add" cell while the list is not full; maxSize
 * caps how many images the list may hold.
 */
class EditDynamicGridViewAdapter(var mContext: Activity, var mediaBeans: ArrayList<MediaBean>, var maxSize: Int = 9) : BaseAdapter() {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolderUtil.create(convertView, parent, R.layout.item_edit_dynamic_grid)
        val rootView = holder.convertView
        val item_dynamic_img = holder.getImageView(R.id.item_dynamic_img)
        val item_dynamic_img_delete = holder.getImageView(R.id.item_dynamic_img_delete)
        // This index only exists while getCount adds the extra cell, so it never reads past
        // mediaBeans; with 3 images, positions 0 to 2 are thumbnails and 3 is the add cell.
        if (position == mediaBeans.size){
            Glide.with(mContext).load(R.drawable.add_photo).into(item_dynamic_img)
            // A recycled view may come from a thumbnail cell, so the delete icon is hidden here.
            item_dynamic_img_delete.visibility = View.GONE
            rootView.onClick {
                openImageSelect()
            }
        }else{
            Glide.with(mContext).load(mediaBeans[position].thumbnailSmallPath).transform(GlideRoundTransform(mContext,15)).into(item_dynamic_img)
            item_dynamic_img_delete.visibility = View.VISIBLE
            item_dynamic_img_delete.onClick {
                // Removes the position captured when this view was bound; notifyDataSetChanged
                // then rebinds every cell, so later clicks use the shifted positions.
                mediaBeans.removeAt(position)
                notifyDataSetChanged()
            }
            rootView.onClick {
                // Passing the tapped position sets both the pager's starting page and its counter.
                showPigPic(ImageDataEngine(mediaBeans).getList(),position)
            }
        }
        return rootView
    }

    /**
     * Ids are positions, so they shift whenever an image is deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the position itself, not the MediaBean at it.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        // One cell more than the list holds, for the add cell, until the list is full; an empty
        // list still shows that single add cell.
        return if (mediaBeans.size < maxSize) mediaBeans.size+1 else mediaBeans.size
    }

    //打开图片选择
    private fun openImageSelect(){
        // Repeats getCount's limit, so the gallery cannot open when the list is full; the picker's
        // maximum is the number of free slots, so maxSize 9 with 4 images allows 5 more.
        if (mediaBeans.size < maxSize){
            RxGalleryFinal
                    .with(mContext)
                    .image()
                    .multiple()
                    .maxSize(maxSize-mediaBeans.size)
                    .imageLoader(ImageLoaderType.GLIDE)
                    .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>(){
                        override fun onEvent(imageMultipleResultEvent: ImageMultipleResultEvent?) {
                            // Picked images go after the existing ones, and the refresh moves the
                            // add cell to the end or drops it once the list reaches maxSize.
                            mediaBeans.addAll(imageMultipleResultEvent?.getResult()!!)
                            notifyDataSetChanged()
                        }
                    }).openGallery()
        }
    }

    //显示大图
    fun showPigPic(content: List<ImageDataEngine.ImageData>, position: Int) {
        val  showBigPicWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            contentView = View.inflate(mContext, R.layout.showbigpic_board, null)
            setBackgroundDrawable(ColorDrawable())
            isOutsideTouchable = false
            isFocusable = true
            contentView.findViewById<View>(R.id.iv_cancel).onClick {
                this@apply.dismiss()
            }
        }
        (showBigPicWindow.contentView.findViewById<View>(R.id.tv_pictureNum) as TextView).text = "${position+1}/${content.size}"
        val pic_bannerlayout = showBigPicWindow.contentView.findViewById<View>(R.id.pic_bannerlayout) as BannerLayout
        pic_bannerlayout.initListResources(content)
        //设置动画
        showBigPicWindow.animationStyle = R.style.pay_borad_style
        // The pager opens on the tapped image, matching the counter set above; position 2 of 5
        // images shows "3/5".
        pic_bannerlayout.setCurrentItem(position)

        pic_bannerlayout.addOnPageChangeListener(object : OnBannerChangeListener {
            override fun onPageScrolled(positionx: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the counter one-based as the user swipes between images.
            override fun onPageSelected(positionx: Int) {
                (showBigPicWindow.contentView.findViewById<View>(R.id.tv_pictureNum) as TextView).text = "${positionx+1}/${content.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        //显示Popupwindow
        showBigPicWindow.showAtLocation(mContext.findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)

    }
}
