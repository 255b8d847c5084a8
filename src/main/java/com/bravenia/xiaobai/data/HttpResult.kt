/*
 * Generic envelope pairing result and msg text with a payload of type T.
 */
package com.bravenia.xiaobai.data

data class HttpResult<T>(
    var result: String,
    var msg: String,
    var datas: T
)
