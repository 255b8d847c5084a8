/*
 * Holds a product record as a plain mutable class. Every property is nullable and starts as null
 * except goods_daytype, and goods_content nests a GoodsContent object. With no constructor
 * arguments, an instance starts empty and is filled by assigning its properties.
 */
package com.bravenia.xiaobai.data

import java.util.ArrayList

class ProductResult {
    var goods_addinfo: String? = null
    /**
     * Starts at 1 rather than null, so an instance whose goods_daytype is never assigned still
     * reports 1.
     */
    var goods_daytype: Int? = 1
    var goods_address: String? = null
    var goods_addtime: String? = null
    var goods_area: String? = null
    var goods_city: String? = null
    var goods_content: GoodsContent? = null
    var goods_content_detail: String? = null
    var goods_day: String? = null
    var goods_id: String? = null
    var goods_image: String? = null
    var goods_instruce: String? = null
    var goods_jingle: String? = null
    var goods_name: String? = null
    var goods_price: String? = null
    var goods_province: String? = null
    var goods_state: String? = null
    var goods_time: String? = null
    var goods_venue: String? = null
    var now_time: String? = null
    var service_process: String? = null
    var talent_avatar: String? = null
    var talent_id: String? = null
    var talent_name: String? = null
    var talent_occupation: String? = null
    /**
     * Callers must handle both a null list and an empty one.
     */
    var talent_time: ArrayList<String>? = null

    class GoodsContent {
        var content: String? = null
        var pic1: String? = null
        var pic2: String? = null

    }
}
