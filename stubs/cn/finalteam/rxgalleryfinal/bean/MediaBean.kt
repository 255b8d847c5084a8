// Stand-in for cn.finalteam.rxgalleryfinal.bean.MediaBean: one picked image, with the paths of its large and small
// thumbnails (the gallery's smaller copies in the cache).
package cn.finalteam.rxgalleryfinal.bean

class MediaBean(val originalPath: String, val bucketDisplayName: String, val thumbnailBigPath: String, val thumbnailSmallPath: String)
