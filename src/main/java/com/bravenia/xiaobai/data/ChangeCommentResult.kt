/*
 * Wraps one DynamicData.MomentsList value under the name momentsInfo.
 */
package com.bravenia.xiaobai.data

data class ChangeCommentResult(var momentsInfo: DynamicData.MomentsList)
