/*
 * Wraps a single member record; both classes are data classes with mutable, non-null properties.
 */
package com.bravenia.xiaobai.data

data class PersonInfoResult (
        var member_info:MemberInfo
){
    /**
     * Every property must be supplied at construction, and talent is the only property that is not
     * a String.
     */
    data class MemberInfo(
            var member_id:String,
            var member_name:String,
            var member_idcard:String,
            var member_birthday:String,
            var member_avatar:String,
            var member_mobile:String,
            var talent:Boolean,
            var avatar:String

    )
}
