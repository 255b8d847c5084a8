package com.bravenia.xiaobai.event

/**
 * Has no fields, so receivers must get the updated status from somewhere else.
 */
class UserInfoUpdateEvent {
    //UserInfoUpdateEvent 小宝皮服务号 联系上后去更新状态
}
