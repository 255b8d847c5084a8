/*
 * Turns a list of gallery MediaBean picks into banner items, where each ImageData keeps a bucket
 * display name and a small thumbnail path and serves them as the banner title and URL.
 */
package com.bravenia.xiaobai.data

import cn.finalteam.rxgalleryfinal.bean.MediaBean
import com.torletia.Interface.BannerModelCallBack

class ImageDataEngine(var mediaBeans:ArrayList<MediaBean>){

    /**
     * Builds a new list from mediaBeans in order on every call, so it reflects later changes to
     * that list; an empty source gives an empty list.
     */
    fun getList():List<ImageData>{
        val newList=ArrayList<ImageData>()
        mediaBeans.let {
            it.forEach {
                val bucketDisplayName=it.bucketDisplayName
                // The small thumbnail path becomes the banner URL.
                val thumbnailSmallPath=it.thumbnailSmallPath
                newList.add(ImageData(bucketDisplayName,thumbnailSmallPath))
            }
        }
        return newList
    }
    class ImageData(var bucketDisplayName:String,var thumbnailSmallPath: String) :BannerModelCallBack<String> {
        override fun getBannerUrl(): String =thumbnailSmallPath
        override fun getBannerTitle(): String =bucketDisplayName
    }
}
