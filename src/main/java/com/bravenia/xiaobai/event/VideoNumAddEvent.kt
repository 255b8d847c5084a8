package com.bravenia.xiaobai.event

/**
 * Holds no item id or like count, so the event itself does not identify which item changed.
 */
class VideoNumAddEvent {
    //VideoNumAddEvent 点赞成功后 更新对应条目的数据

}
