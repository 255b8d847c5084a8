/*
 * Holds one response page as plain mutable data: a PageInfo and a list of GoodsList entries,
 * nested so both are reached through StrategyResult. No field is nullable, so every value must be
 * present when an instance is built.
 */
package com.bravenia.xiaobai.data

// 攻略返回
data class StrategyResult(
    var pageInfo: PageInfo,
    var goods_list: List<GoodsList>
) {
    /**
     * Carries the hasmore flag and page_total count as given; this class computes neither.
     */
    data class PageInfo(
        var hasmore:Boolean,
        var page_total:Int
    )
    /**
     * Price, day and time values are kept as strings. goods_area, goods_address and goods_venue
     * accept any non-null value. Only the image width and height are numeric, as Double.
     */
    data class GoodsList(
        var goods_id:String,
        var goods_name:String,
        var goods_jingle:String,
        var talent_id:String,
        var talent_name:String,
        var goods_price:String,
        var goods_daytype:String,
        var goods_day:String,
        var goods_time:String,
        var goods_limit_peopel:String,
        var goods_image:String,
        var goods_content:String,
        var goods_content_detail:String,
        var goods_province:String,
        var goods_city:String,
        var goods_area:Any,
        var goods_address:Any,
        var goods_addinfo:String,
        var goods_venue:Any,
        var goods_instruce:String,
        var goods_state:String,
        var goods_addtime:String,
        var times:String,
        var sort:String,
        var goods_image_width:Double,
        var goods_image_hight:Double
    )
}
