package com.bravenia.xiaobai.event

/**
 * dayString 发送日期
 */
data class SearchTimeEvent(var dayString: String)
