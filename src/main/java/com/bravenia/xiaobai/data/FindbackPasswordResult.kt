/*
 * Holds a member's id, name, avatar and key, all as non-null strings.
 */
package com.bravenia.xiaobai.data

data class FindbackPasswordResult(
    var member_id: String,
    var member_name: String,
    var member_avatar: String,
    var key: String
)
