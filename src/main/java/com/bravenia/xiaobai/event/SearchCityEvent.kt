package com.bravenia.xiaobai.event

/**
 * cityString 发送城市
 */
data class SearchCityEvent(var cityString: String)
