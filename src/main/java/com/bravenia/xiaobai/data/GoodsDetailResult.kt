/*
 * Wraps one optional talent profile with its text, video fields, time strings, listed goods and
 * goods evaluations; every field is nullable and starts null, so readers must handle absent parts.
 */
package com.bravenia.xiaobai.data

class GoodsDetailResult {

    var talent_info: TalentInfo? = null

    class TalentInfo {

        var talent_id: String? = null
        var talent_name: String? = null
        var talent_avatar: String? = null
        var talent_title: String? = null
        var talent_info: String? = null
        var talent_occupation: String? = null
        var talent_imgvideo: String? = null
        var talent_video: String? = null
        var talent_video_times: String? = null
        var evaluate_num: String? = null
        var talent_time: ArrayList<String>? = null
        var extend_goods: List<ExtendGoodsBean>? = null
        var extend_evaluate_goods: List<ExtendEvaluateGoodsBean>? = null
        /**
         * A nullable Int rather than a string, so null means no value was set, apart from any
         * number.
         */
        var is_attention:Int? = null

        class ExtendGoodsBean {

            var goods_id: String? = null
            var goods_name: String? = null
            var goods_jingle: String? = null
            var goods_image: String? = null
            var goods_price: String? = null
        }

        /**
         * Has the same fields as EvaluateGoodsListBean in CommentsDetailResult but is a separate
         * type, so moving data between them means copying field by field.
         */
        class ExtendEvaluateGoodsBean {

            var geval_id: String? = null
            var geval_content: String? = null
            var geval_addtime: String? = null
            var member_name: String? = null
            var member_avatar: String? = null
        }
    }
}
