/*
 * Declares string key constants for member profile fields, a token, a city history and an init
 * flag; MEMBER_ID holds "user_id", not "member_id".
 */
package com.bravenia.xiaobai.constant

const val TALENT = "talent"
const val IORONGTOKEN="iorongtoken"
const val MEMBER_ID = "user_id"
const val KEY = "key"
const val HISTORY_CITY = "history_city"
const val MEMBER_NAME = "member_name"
const val MEMBER_MOBILE = "member_mobile"
const val MEMBER_IDCARD = "member_idcard"
const val MEMBER_BIRTHDAY = "member_birthday"
const val MEMBER_AVATAR = "member_avatar"
const val RONG_CLOUD_INIT_SUCCESS = "RongCloudInitSuccess"
