/*
 * Generic envelope whose result, msg and datas of type T are all nullable and default to null.
 */
package com.bravenia.xiaobai.data

data class ApiHttpResult<T>(var result:String? = null,
                            var msg:String? = null,
                            var datas:T? = null)
