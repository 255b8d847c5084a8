/*
 * Nests talent profile data in three plain classes: TalentIncResult holds an optional
 * TalentInfoBean, which holds string fields and an optional list of ExtendEvaluateGoodsBean
 * entries. Unlike the neighbouring data classes, these lack value equality and copy, and every
 * field starts null.
 */
package com.bravenia.xiaobai.data

class TalentIncResult {

    /**
     * Stays null until assigned, so readers must null-check before use.
     */
    var talent_info: TalentInfoBean? = null

    class TalentInfoBean {

        var talent_id: String? = null
        var talent_name: String? = null
        var talent_avatar: String? = null
        var talent_sex: String? = null
        var talent_age: String? = null
        var talent_birth: String? = null
        var talent_info: String? = null
        var talent_constellation: String? = null
        var talent_blood: String? = null
        var talent_occupation: String? = null
        var talent_location: String? = null
        var talent_hometown: String? = null
        var talent_imgvideo: String? = null
        var talent_video: String? = null
        var extend_evaluate_goods: List<ExtendEvaluateGoodsBean>? = null

        class ExtendEvaluateGoodsBean {

            var geval_id: String? = null
            var geval_content: String? = null
            var geval_addtime: String? = null
            var member_name: String? = null
            var member_avatar: String? = null
        }
    }
}
