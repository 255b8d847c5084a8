package com.bravenia.xiaobai.event

/**
 *   @描述    ${动态tab 点击返回顶部}
 */
class EventDynamicScrollToTop
