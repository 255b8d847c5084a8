/*
 * Holds one comment-detail payload as plain data classes: good and bad rating counts, paging
 * state, a talent's name and avatar, and a list of evaluations, each with its own image list. All
 * fields are declared non-null and mutable.
 */
package com.bravenia.xiaobai.data

data class CommentsDetailData(
        var evaluate_num: EvaluateNum, // 统计
        var pageInfo: PageInfo, // 分页
        var talent_info: TalentInfo, // 达人信息
        var evaluate_list: List<EvaluateList> // 评论列表
) {

    data class EvaluateNum(
            var good_num: Int,
            var bad_num: Int
    )

    data class PageInfo(
            var hasmore: Boolean,
            var page_total: Int
    )

    data class TalentInfo(
            var talent_name: String,
            var talent_avatar: String
    )

    /**
     * Scores and add time are kept as strings, so callers must convert them before doing
     * arithmetic or sorting.
     */
    data class EvaluateList(
            var evaluate_id: String,
            var evaluate_content: String,
            var evaluate_reply: String,
            var evaluate_scores: String,
            var addtime: String,
            var order_sn: String,
            var member_name: String,
            var member_avatar: String,
            var images: List<Images>
    )

    data class Images(
            var id: String,
            var img: String,
            var evaluate_id: String
    )
}
