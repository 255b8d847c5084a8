/*
 * Holds one page of goods evaluations: paging state, good and bad counts, and the entries
 * themselves, each a mutable holder that starts null or zero.
 */
package com.bravenia.xiaobai.data

class CommentsDetailResult {

    var pageInfo: PageInfoBean? = null
    var evaluate_goods_num: EvaluateGoodsNum? = null
    var evaluate_goods_list: List<EvaluateGoodsListBean>? = null

    class PageInfoBean {

        /**
         * Stays false until set, so an unfilled holder reads as the last page.
         */
        var hasmore: Boolean = false
        var page_total: Int = 0
    }

    class EvaluateGoodsNum {

        var good_num: String? = null
        var bad_num: String? = null
    }

    class EvaluateGoodsListBean {

        var geval_id: String? = null
        var geval_content: String? = null
        var geval_addtime: String? = null
        var member_name: String? = null
        var member_avatar: String? = null
    }
}
