/*
 * Models a paged order listing as mutable, nullable fields: page info with a page total and a
 * more-pages flag, plus a list of orders, each optionally carrying nested member info for its
 * talent.
 */
package com.bravenia.xiaobai.data

class OrderManageResult {

    var pageInfo: PageInfoBean? = null
    var order_list: List<OrderListBean>? = null

    class PageInfoBean {
        var page_total: Int = 0
        var hasmore: Boolean = false

    }

    class OrderListBean {

        var order_id: String? = null
        var goods_name: String? = null
        var order_time: String? = null
        var order_state_msg: String? = null
        var goods_title: String? = null
        var goods_image: String? = null
        var talent_avatar: String? = null
        /**
         * Nested member info sits beside the flat talent_avatar and talent_name fields, and each
         * may be set or null independently.
         */
        var memberInfo: TalentMemberInfo? = null
        var talent_name: String? = null
        var order_amount: String? = null
        var pay_sn: String? = null
        var evaluation_state: Int? = null
        var order_state: String? = null
        var order_sn: String? = null

        class TalentMemberInfo {

            var member_avatar: String? = null
            var member_name: String? = null

        }
    }
}
