/*
 * Three nested data classes model provinces containing cities, which contain area names.
 */
package com.bravenia.xiaobai.data

data class CitysInfoData(var provinces: List<Provinces>) {

    data class Provinces(var name: String, var city: List<City>) {

        data class City(var name: String, var area: List<String>)

    }

}
