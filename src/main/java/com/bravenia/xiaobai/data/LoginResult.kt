/*
 * Holds a login response; every field may be null except talent, which defaults to false.
 */
package com.bravenia.xiaobai.data

data class LoginResult(
    val member_id: String? = null,
    val member_name: String? = null,
    val member_avatar: String? = null,
    val member_mobile: String? = null,
    val key: String? = null,
    val token: String? = null,
    val talent: Boolean = false
)
