/*
 * Nests one MemberInfo inside Datas, beside the result and msg Strings; every property is a
 * mutable, non-null var.
 */
package com.bravenia.xiaobai.data

data class UserInfoResult(
    var result: String,
    var datas: Datas,
    var msg: String
) {
    data class Datas(
        var member_info: MemberInfo
    ) {
        /**
         * Birthday, id card and both avatar fields are plain Strings.
         */
        data class MemberInfo(
            var member_id: String,
            var member_name: String,
            var member_idcard: String,
            var member_birthday: String,
            var member_avatar: String,
            var member_mobile: String,
            var avatar: String
        )
    }
}
