// Stand-in for cn.finalteam.rxgalleryfinal.bean.MediaBean: one picked image. No thumbnails are made, so both
// thumbnail paths are the picked file itself.
package cn.finalteam.rxgalleryfinal.bean

class MediaBean(val originalPath: String, val bucketDisplayName: String) {
    val thumbnailBigPath get() = originalPath
    val thumbnailSmallPath get() = originalPath
}
