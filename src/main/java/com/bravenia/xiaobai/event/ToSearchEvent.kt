/*
 * A data class of three mutable strings; destructuring yields destination, content, then time.
 */
package com.bravenia.xiaobai.event

data class ToSearchEvent(var destination: String, var content: String, var time: String) {
    //发送一个消息 去重组搜索首页
}
