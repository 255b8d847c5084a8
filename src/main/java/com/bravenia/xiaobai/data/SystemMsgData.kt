/*
 * Groups a list of message entries with paging info: hasmore and page_total.
 */
package com.bravenia.xiaobai.data

data class SystemMsgData(var msg_list: List<MsgListBean>, var pageInfo: PageInfoBean) {

    data class MsgListBean(var msg_time: String, var msg_content: String, var msg_status: Int)

    data class PageInfoBean(var hasmore: Boolean, var page_total: Int)
}
