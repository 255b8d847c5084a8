/*
 * Loads a local file into the ImageView through Glide and ties the request to either a Context or
 * a Fragment.
 */
package com.jalraro.extensions

import android.app.Fragment
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

fun ImageView.load(context: Context, file: File) {
    Glide.with(context).load(file).into(this)
}

fun ImageView.load(fragment: Fragment, file: File) {
    Glide.with(fragment).load(file).into(this)
}
