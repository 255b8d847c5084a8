/*
 * A marker class with no fields or body, so only its type carries meaning.
 */
package com.bravenia.xiaobai.event

class CommentsFinishEvent
/**
 * 评论完了
 */
