package com.bravenia.xiaobai.event

/**
 *   @描述    ${系统消息 点击返回顶部}
 */
class EventSysMsgScrollToTop
