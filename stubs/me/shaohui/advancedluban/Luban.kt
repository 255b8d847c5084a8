// Stand-in for me.shaohui.advancedluban (Luban, OnCompressListener): writes a smaller JPEG of an image into the
// cache directory, off the main thread, and hands its File to the listener on the main thread.
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}

class Luban private constructor(private val context: Context, private val file: File) {
    private var gear = 3

    /** A lower gear compresses harder: the longest side is kept within 640 px per gear. */
    fun putGear(gear: Int) = apply { this.gear = gear }

    fun launch(listener: OnCompressListener) {
        listener.onStart()
        Observable.fromCallable { compress() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onSuccess(it) }, { listener.onError(it) })
    }

    private fun compress(): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 640 * gear) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("not an image: $file")
        val out = File(context.cacheDir, "luban_${System.nanoTime()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return if (out.length() < file.length()) out else file
    }

    companion object {
        @JvmStatic fun compress(context: Context, file: File) = Luban(context, file)
    }
}
