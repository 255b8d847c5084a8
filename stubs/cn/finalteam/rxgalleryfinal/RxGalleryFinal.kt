// Stand-in for cn.finalteam.rxgalleryfinal.RxGalleryFinal: the builder opens the device's image picker
// (ACTION_PICK on the media store; several images in multiple mode) and hands the picked files, as MediaBeans,
// to the subscribed RxBusResultDisposable, each with a large and a small thumbnail: JPEG copies in the cache whose
// longest side is at most 1080 px and 240 px (a picture already smaller is copied as it is). crop() and imageLoader()
// are accepted; no cropper is shown.
package cn.finalteam.rxgalleryfinal

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent
import java.io.File
import kotlin.math.roundToInt

class RxGalleryFinal private constructor(private val activity: Activity) {
    private var multiple = false
    private var maxSize = 1
    private var subscriber: RxBusResultDisposable<*>? = null

    fun image() = this
    fun multiple() = apply { multiple = true }
    fun radio() = apply { multiple = false }
    fun crop() = this
    fun maxSize(maxSize: Int) = apply { this.maxSize = maxSize }
    fun imageLoader(type: ImageLoaderType) = this
    fun subscribe(subscriber: RxBusResultDisposable<*>) = apply { this.subscriber = subscriber }

    fun openGallery() {
        activity.fragmentManager.beginTransaction().add(PickFragment().also { it.gallery = this }, null).commit()
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(data: Intent) {
        val uris = data.clipData?.let { c -> (0 until c.itemCount).map { c.getItemAt(it).uri } } ?: listOfNotNull(data.data)
        val beans = uris.take(if (multiple) maxSize else 1).map { bean(it) }
        if (beans.isEmpty()) return
        (subscriber as RxBusResultDisposable<Any>?)?.onEvent(if (multiple) ImageMultipleResultEvent(beans) else ImageRadioResultEvent(beans[0]))
    }

    /** The media store's file and album of the picked image; other sources are copied into the cache. */
    private fun bean(uri: Uri): MediaBean {
        val cols = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        runCatching {
            activity.contentResolver.query(uri, cols, null, null, null)?.use {
                if (it.moveToFirst() && it.getString(0)?.let { p -> File(p).exists() } == true) return bean(it.getString(0), it.getString(1) ?: "")
            }
        }
        val copy = File(activity.cacheDir, "picked_${System.nanoTime()}.jpg")
        activity.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return bean(copy.path, "")
    }

    private fun bean(path: String, album: String) = MediaBean(path, album, thumbnail(path, 1080), thumbnail(path, 240))

    /** A copy of the picture in the cache, as a JPEG scaled down to [side] px on its longest side where it is larger. */
    private fun thumbnail(path: String, side: Int): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val longest = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longest / (sample * 2) >= side) sample *= 2
        val bitmap = if (longest > side) BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) else null
        val out = File(activity.cacheDir, "thumb${side}_${System.nanoTime()}_" + File(path).run { if (bitmap == null) name else "$nameWithoutExtension.jpg" })
        if (bitmap == null) {
            File(path).copyTo(out)
        } else {
            val scale = side.toFloat() / maxOf(bitmap.width, bitmap.height)
            val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).roundToInt().coerceAtLeast(1), (bitmap.height * scale).roundToInt().coerceAtLeast(1), true)
            out.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        }
        return out.path
    }

    /** Headless fragment that starts the picker and receives its result. */
    class PickFragment : Fragment() {
        internal var gallery: RxGalleryFinal? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, gallery?.multiple == true), 1)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            fragmentManager.beginTransaction().remove(this).commit()
            if (resultCode == Activity.RESULT_OK && data != null) gallery?.deliver(data)
        }
    }

    companion object {
        @JvmStatic fun with(context: Context) = RxGalleryFinal(context as Activity)
    }
}
