// Stand-in for UMeng Push's com.umeng.message.UTrack: only its alias callback.
package com.umeng.message

object UTrack {
    interface ICallBack {
        fun onMessage(isSuccess: Boolean, message: String?)
    }
}
