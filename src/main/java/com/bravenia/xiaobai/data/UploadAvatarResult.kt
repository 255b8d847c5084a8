/*
 * Holds two read-only avatar Strings; data class equality compares both fields.
 */
package com.bravenia.xiaobai.data

data class UploadAvatarResult(
    val avatar_url: String,
    val member_avatar: String
)
