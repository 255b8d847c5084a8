// Stand-in for UMeng Push's com.umeng.message.IUmengCallback.
package com.umeng.message

interface IUmengCallback {
    fun onSuccess()
    fun onFailure(errorCode: String?, errorMessage: String?)
}
