/*
 * Pairs a mutable goods_id string with a goods_content_detail string.
 */
package com.bravenia.xiaobai.data

data class StrategyData(var goods_id: String, var goods_content_detail:String)
