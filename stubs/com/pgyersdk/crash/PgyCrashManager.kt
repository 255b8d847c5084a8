// Stand-in for Pgyer's com.pgyersdk.crash.PgyCrashManager: no crash-report service here, does nothing.
package com.pgyersdk.crash

import android.content.Context

object PgyCrashManager {
    fun register(context: Context) {}

    fun unregister() {}
}
