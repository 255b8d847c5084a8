// Stand-in for net.alhazmy13.gota (Gota, GotaResponse): asks for runtime permissions and reports which were granted.
package net.alhazmy13.gota

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Process

class GotaResponse(val permissions: Array<out String>, val grantResults: IntArray) {
    val isAllGranted get() = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}

class Gota {
    interface OnRequestPermissionsBack {
        fun onRequestBack(requestCode: Int, gotaResponse: GotaResponse)
    }

    class Builder(private val activity: Activity) {
        internal var permissions = arrayOf<String>()
        private var listener: OnRequestPermissionsBack? = null

        fun withPermissions(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }
        fun setListener(listener: OnRequestPermissionsBack) = apply { this.listener = listener }

        /** Reports at once when all are held; otherwise asks the user first. */
        fun check() {
            val results = permissions.map { activity.checkPermission(it, Process.myPid(), Process.myUid()) }.toIntArray()
            if (results.all { it == PackageManager.PERMISSION_GRANTED }) listener?.onRequestBack(REQUEST_CODE, GotaResponse(permissions, results))
            else activity.fragmentManager.beginTransaction().add(AskFragment().also { it.builder = this }, null).commit()
        }

        internal fun answer(response: GotaResponse) = listener?.onRequestBack(REQUEST_CODE, response)
    }

    /** Headless fragment that asks for the permissions and receives the answer. */
    class AskFragment : Fragment() {
        internal var builder: Builder? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            builder?.let { requestPermissions(it.permissions, REQUEST_CODE) }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            fragmentManager.beginTransaction().remove(this).commit()
            builder?.answer(GotaResponse(permissions, grantResults))
        }
    }

    companion object {
        const val REQUEST_CODE = 1024
    }
}
