package com.bravenia.xiaobai.data

//个人资料
data class PersonalData(var id: String, var type: String, var title: String, var content: String, var sort: String
                ,var state: String,var add_time: String
) {
}
