package com.bravenia.xiaobai.event

/**
 * Has no fields, so receivers cannot tell a delete from an add or an edit.
 */
class DynamicUpdateEvent {
    //检测是不是更新动态 也就是动态有删除 有新增 有修改
}
