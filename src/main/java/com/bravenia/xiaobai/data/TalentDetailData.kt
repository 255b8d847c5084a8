/*
 * Holds the data shown on a talent detail page: a TalentInfo profile, which nests its ExtendGoods
 * entries and talent_time strings, a PageInfo paging state, and a list of DynamicData.MomentsList
 * moments. Every property is a non-null var, so a missing value cannot be held as null.
 */
package com.bravenia.xiaobai.data

/**
 * 达人详情页数据
 */
data class TalentDetailData(var talent_info: TalentInfo,
                             var pageInfo: PageInfo,
                             var momentsList: List<DynamicData.MomentsList>) {

    /**
     * Most profile values are Strings, is_attention included. Only evaluate_num, talent_login and
     * talent_limit_peopel are Ints. talent_time is a mutable ArrayList, while extend_goods is a
     * read-only List.
     */
    data class TalentInfo(var talent_id: String,
                          var talent_name: String,
                          var talent_age: String,
                          var talent_blood: String,
                          var talent_constellation: String,
                          var talent_hometown: String,
                          var talent_location: String,
                          var talent_avatar: String,
                          var talent_info: String,
                          var talent_occupation: String,
                          var talent_price: String,
                          var talent_title: String,
                          var talent_imgvideo: String,
                          var talent_video: String,
                          var talent_video_times: String,
                          var evaluate_num: Int,
                          var is_attention: String,
                          var talent_login: Int,
                          var talent_limit_peopel: Int,
                          var extend_goods: List<ExtendGoods>,
                          var talent_time: ArrayList<String>) {

        /**
         * Two goods entries count as equal only when all four strings match.
         */
        data class ExtendGoods(var goods_id: String,
                               var goods_name: String,
                               var goods_jingle: String,
                               var goods_image: String)

    }

    /**
     * page_total is a String, so it must be parsed before any numeric comparison with a page
     * count.
     */
    data class PageInfo(var hasmore: Boolean,
                        var page_total: String)

}
