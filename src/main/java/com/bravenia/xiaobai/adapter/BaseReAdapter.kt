/*
 * Shows a list of extended goods in a RecyclerView, each row inflated from the layout given as
 * resId. onCreateViewHolder builds a row and its holder finds the views; onBindViewHolder fills
 * them from the item at that position and makes the row open StrategyDetailActivity for that goods
 * id. The list is not copied, so getItemCount always follows its current size.
 */
package com.bravenia.xiaobai.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.StrategyDetailActivity
import com.bravenia.xiaobai.data.TalentDetailData
import com.bumptech.glide.Glide
import org.jetbrains.anko.sdk25.coroutines.onClick

class BaseReAdapter(var activity: Activity,var resId: Int,var mlist: List<TalentDetailData.TalentInfo.ExtendGoods>): RecyclerView.Adapter<BaseReAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {
        val extendGoodsBean = mlist[position]

        // The listener is set again on every bind, so a recycled row opens the goods it currently
        // shows, not an earlier one.
        holder?.mItemView?.onClick {
            val intent = Intent(activity, StrategyDetailActivity::class.java)
            intent.putExtra("goodsId", extendGoodsBean.goods_id)
            // The overload taking an options Bundle exists only from API 16; a negative request
            // code means no result is delivered back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
        }

        Glide.with(activity).load(extendGoodsBean.goods_image)
                .into(holder?.goods_image)
        holder?.goods_name?.setText(extendGoodsBean.goods_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder? {
        return MyViewHolder(View.inflate(activity, resId, null))
    }

    override fun getItemCount(): Int {
        return mlist.size
    }

    inner class MyViewHolder(var mItemView: View?): RecyclerView.ViewHolder(mItemView){

        var goods_image: ImageView
        var goods_name: TextView
        var goods_price: TextView

        /**
         * The layout given as resId must contain all three ids with these view types, or the casts
         * throw when a row is created.
         */
        init {
            goods_image = mItemView?.findViewById(R.id.goods_image) as ImageView
            goods_name = mItemView?.findViewById(R.id.goods_name) as TextView
            goods_price = mItemView?.findViewById(R.id.goods_price) as TextView
        }
    }
}
