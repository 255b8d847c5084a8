/*
 * Holds city names in an array, so data-class equality compares that array by reference.
 */
package com.bravenia.xiaobai.data

data class HotCity(
    var hotCity: Array<String>
)
