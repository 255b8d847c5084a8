/*
 * Mutable holder for result and msg strings plus one nested DatasBean record; every field starts
 * null, and both toString overrides print every field.
 */
package com.bravenia.xiaobai.data

class InfoResult{

    var result: String? = null
    /**
     * Stays null unless assigned, so readers must check it first.
     */
    var datas: DatasBean? = null
    var msg: String? = null

    override fun toString(): String {
        return "InfoResult(result=$result, datas=$datas, msg=$msg)"
    }


    class DatasBean{

        var id: String? = null
        var type: String? = null
        var title: String? = null
        var content: String? = null
        var add_time: String? = null

        override fun toString(): String {
            return "DatasBean(id=$id, type=$type, title=$title, content=$content, add_time=$add_time)"
        }

    }
}
