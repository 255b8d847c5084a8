package com.bravenia.xiaobai.event

/**
 *   @描述    ${首页 点击返回顶部}
 */
class EventScrollToTop
