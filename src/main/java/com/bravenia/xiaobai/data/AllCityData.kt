/*
 * Pairs a city name string with an integer type value.
 */
package com.bravenia.xiaobai.data

data class AllCityData(var name:String,var type:Int)
