/*
 * Both paging fields are var, so an instance can be updated after construction.
 */
package com.bravenia.xiaobai.data

data class PageInfo(
        //是否还有更多信息
        var hasmore: Boolean,
        //总页码数
        var page_total: Int
)
