/*
 * Pairs a paging block with an ArrayList of message entries, which callers can change in place.
 */
package com.bravenia.xiaobai.data

import java.util.ArrayList

/**
 * @ClassName NewMsgData
 * @Description 新消息展示项实体类
 */


data class NewMsgData(
    var pageInfo: PageInfo,
    var msgList: ArrayList<MsgList>
) {
    data class PageInfo(
        var hasmore: Boolean,
        var page_total: Int
    )

    /**
     * Fields are stored as given: type and member_type stay Int, addtime stays String, and nothing
     * here parses them.
     */
    data class MsgList(
        var id: String,
        var member_id: String,
        var member_avatar: String,
        var member_name: String,
        var member_type: Int,
        var pid: String,
        var content: String,
        var img: String,
        var type: Int,
        var addtime: String
    )
}
