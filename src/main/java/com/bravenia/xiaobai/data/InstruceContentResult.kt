/*
 * Has the same five fields as InfoResult.DatasBean, but they are non-null and it gets data-class
 * equality.
 */
package com.bravenia.xiaobai.data

data class InstruceContentResult(var id: String, var type: String, var title: String, var content: String, var add_time: String)
