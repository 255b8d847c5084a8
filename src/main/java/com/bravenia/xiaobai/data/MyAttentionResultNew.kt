/*
 * Holds a paging block and a list of entries, each pairing an att_id with a talent's id, avatar,
 * name and occupation.
 */
package com.bravenia.xiaobai.data

data class MyAttentionResultNew(
    var pageInfo: PageInfo,
    var att_list: List<AttList>
) {
    data class PageInfo(
        var hasmore: Boolean,
        var page_total: Int
    )

    data class AttList(
        var att_id: String,
        var talent_id: String,
        var talent_avatar: String,
        var talent_name: String,
        var talent_occupation: String
    )
}
