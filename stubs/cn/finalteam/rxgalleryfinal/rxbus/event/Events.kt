// Stand-in for cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent and ImageRadioResultEvent: the
// images picked in multiple mode, or the one picked in radio mode.
package cn.finalteam.rxgalleryfinal.rxbus.event

import cn.finalteam.rxgalleryfinal.bean.MediaBean

class ImageMultipleResultEvent(private val result: List<MediaBean>) {
    fun getResult() = result
}

class ImageRadioResultEvent(private val result: MediaBean) {
    fun getResult() = result
}
