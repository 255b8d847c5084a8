// Stand-in for UMeng Push's com.umeng.message.IUmengRegisterCallback.
package com.umeng.message

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String)
    fun onFailure(errorCode: String, errorMessage: String)
}
