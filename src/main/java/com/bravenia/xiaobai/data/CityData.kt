/*
 * Empty class with no members or constructor parameters, so it holds no data.
 */
package com.bravenia.xiaobai.data

class CityData
