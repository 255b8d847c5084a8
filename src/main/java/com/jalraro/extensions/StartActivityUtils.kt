/*
 * Starts the activity of reified type T with an Intent built from its class. Callers can fill in
 * extras through an Intent lambda.
 */
package com.jalraro.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

internal inline fun <reified T> Activity.launchActivity(requestCode: Int = -1, options: Bundle? = null, init: Intent.() -> Unit = {}) {
    val intent = newIntent<T>(this)
    intent.init()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // The default requestCode of -1 makes this behave like a plain start that returns no
        // result. Options are dropped below API 16.
        startActivityForResult(intent, requestCode, options)
    } else {
        startActivityForResult(intent, requestCode)
    }
}

private inline fun <reified T> Context.launchActivity(options: Bundle? = null, init: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    // Here the options also go into the Intent's extras, not only to startActivity.
    options?.let { intent.putExtras(it) }
    intent.init()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        startActivity(intent, options)
    } else {
        startActivity(intent)
    }
}

private inline fun <reified T> newIntent(context: Context): Intent = Intent(context, T::class.java)
