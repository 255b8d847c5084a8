/*
 * Wraps one mutable TalentInfo whose age, constellation, location and hometown are all Strings.
 */
package com.bravenia.xiaobai.data

data class TalentInfoData(
    var talentInfo: TalentInfo
) {
    data class TalentInfo(
        var talent_age: String,
        var talent_constellation: String,
        var talent_location: String,
        var talent_hometown: String
    )
}
