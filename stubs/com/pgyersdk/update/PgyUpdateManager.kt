// Stand-in for Pgyer's com.pgyersdk.update.PgyUpdateManager: no update service here, does nothing.
package com.pgyersdk.update

import android.app.Activity

object PgyUpdateManager {
    fun setIsForced(forced: Boolean) {}

    fun register(activity: Activity, authority: String) {}
}
