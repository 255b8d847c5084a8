/*
 * Binds or unbinds this device's push alias through the UMeng PushAgent and switches push delivery
 * on or off to match. The alias call and the enable or disable call start together. Their results
 * arrive in separate callbacks and are only logged or ignored.
 */
package com.bravenia.xiaobai.utils

import android.content.Context
import android.util.Log

import com.umeng.message.IUmengCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

fun addAlisa(context: Context, type : String,alias : String){
    val  mPushAgent =  PushAgent.getInstance(context)
    // The exclusive alias is added only after removing the same alias and type succeeds. A failed
    // removal leaves the alias unbound.
    mPushAgent.removeAlias(alias,type,object : UTrack.ICallBack{
        override fun onMessage(isSuccess: Boolean, message: String?) {
            if(isSuccess){
                mPushAgent.addExclusiveAlias(alias,type,object : UTrack.ICallBack{
                    override fun onMessage(isSuccess: Boolean, message: String?) {
                    }
                })
            }
        }

    })
    mPushAgent.enable(object : IUmengCallback {
        override fun onSuccess() {
            Log.i("pushAgent","IUmengCallback=====enable====true")
        }

        override fun onFailure(errorCode: String?, errorMessage: String?) {
            Log.i("pushAgent","IUmengCallback=====enable====false")
        }
    })
}

fun removeAlisa(context: Context, type : String,alisa : String){
    val  mPushAgent =  PushAgent.getInstance(context)
    mPushAgent.removeAlias(alisa,type,object : UTrack.ICallBack{
        override fun onMessage(isSuccess: Boolean, message: String?) {
        }
    })
    // Push is disabled whether or not the alias removal succeeded.
    mPushAgent.disable(object : IUmengCallback {
        override fun onSuccess() {
            Log.i("pushAgent","IUmengCallback=====disable====true")
        }
        override fun onFailure(errorCode: String?, errorMessage: String?) {
            Log.i("pushAgent","IUmengCallback=====disable====false")
        }
    })
}
