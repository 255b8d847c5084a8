/*
 * Nested data classes that together model one order: the outer result pairs a talent flag with the
 * order, and the order holds nested records for the talent, the evaluation with its images, and
 * the member. There is no behaviour beyond what Kotlin generates for data classes: equals,
 * hashCode, toString, copy and componentN, all built from the constructor properties. Every
 * property is a non-null var, so any holder can replace fields after construction.
 */
package com.bravenia.xiaobai.data

data class OrderInfoResult(
        var talent: Boolean,
        var order_info: OrderInfoBean
) {
    /**
     * Most fields are Strings, except add_time, a Long, and order_state, an Int; order_state_msg
     * keeps a separate String next to that numeric state.
     */
    data class OrderInfoBean(
            var order_id: String,
            var pay_sn: String,
            var talent_id: String,
            var order_amount: String,
            var add_time: Long,
            var order_time: String,
            var goods_name: String,
            var goods_title: String,
            var goods_day: String,
            var order_joiner: String,
            var evaluation_state: String,
            var order_sn: String,
            var order_state: Int,
            var buyer_id: String,
            var extend_talent: ExtendTalent,
            var extend_evaluate: ExtendEvaluate,
            var memberInfo: MemberInfo,
            var order_state_msg: String
    ) {
        data class ExtendTalent(
                var talent_name: String,
                var talent_avatar: String,
                var talent_location: String,
                var talent_title: String)

        /**
         * Because images is a non-null List, an evaluation without pictures must carry an empty
         * list rather than null.
         */
        data class ExtendEvaluate(
                var evaluate_id: String,
                var order_id: String,
                var order_sn: String,
                var evaluate_scores: String,
                var evaluate_content: String,
                var evaluate_reply: String,
                var is_anonymous: String,
                var addtime: String,
                var talent_id: String,
                var evaluate_member_id: String,
                var evaluate_member_name: String,
                var state: String,
                var images: List<Images>
        ) {
            /**
             * Each image repeats the evaluate_id of the evaluation that holds it.
             */
            data class Images(
                    var id: String,
                    var img: String,
                    var evaluate_id: String
            )
        }

        /**
         * The two token fields are typed Any, so they accept a value of any non-null type, unlike
         * the String fields around them.
         */
        data class MemberInfo(
                var member_id: String,
                var member_name: String,
                var member_nickname: String,
                var member_avatar: String,
                var member_sex: String,
                var member_age: String,
                var member_birth: String,
                var member_idcard: String,
                var member_areainfo: String,
                var member_passwd: String,
                var member_mobile: String,
                var member_time: String,
                var member_login_time: String,
                var member_old_login_time: String,
                var member_login_ip: String,
                var member_old_login_ip: String,
                var member_points: String,
                var available_predeposit: String,
                var freeze_predeposit: String,
                var member_state: String,
                var member_rongcloud_token: Any,
                var member_rongcloud_token_edittime: Any
        )
    }
}
