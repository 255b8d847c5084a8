package com.bravenia.xiaobai.event

/**
 * The contact details are not carried in this event, because it has no fields.
 */
class ServicesMsgEvent {//成功联系上后发送一个消息 处理好所有的联系信息

}
