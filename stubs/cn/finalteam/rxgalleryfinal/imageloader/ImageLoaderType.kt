// Stand-in for cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType: the image loader the gallery is told to use.
package cn.finalteam.rxgalleryfinal.imageloader

enum class ImageLoaderType { GLIDE }
