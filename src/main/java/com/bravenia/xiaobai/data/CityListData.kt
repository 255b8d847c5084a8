package com.bravenia.xiaobai.data

import java.util.Collections

class CityListData {

    private var city: List<CityBean>? = null

    // Sorts the cities by key on every read; fails if no list was set
    fun getCity(): List<CityBean> {
        Collections.sort(city!!)
        return city as List<CityBean>
    }

    class CityBean : Comparable<CityBean> {
        val key: Char = ' '
        var value: List<String>? = null
            private set

        override fun compareTo(o: CityBean): Int {
            // Char subtraction gives the code difference, e.g. 'A' - 'C' = -2, so sorting is
            // ascending by key.
            return this.key - o.key
        }

    }
}
