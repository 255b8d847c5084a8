/*
 * Declares top-level compile-time constants: an API base URL ending in a slash, two integer codes,
 * a client name and string keys.
 */
package com.bravenia.xiaobai.constant

//BASE_URL
const val BASE_URL="https://api.example/mobile/"
const val USERDATA = 222
const val ONLYFINSH = 112
const val CLIENT="android"
const val RONG_CLOUD_CUSTOMER_SERVICE_ID="YOUR_RONG_CLOUD_CUSTOMER_SERVICE_ID"


const val WX_APP_ID = "暂时没有"
const val HOTCITY = "hotcity"
const val OnlyFinsh = "onlyfinsh"
