/*
 * Connects the RongIM client using a token kept in shared preferences and stores whether the
 * connection worked under RONG_CLOUD_INIT_SUCCESS. On success it sets the signed-in member as the
 * current chat user. showNotification turns an incoming Message into a system notification with a
 * custom layout, titled with the sender's name. The two functions share only stored preferences
 * and the application's notification manager.
 */
package com.bravenia.xiaobai.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.constant.IORONGTOKEN
import com.bravenia.xiaobai.constant.MEMBER_AVATAR
import com.bravenia.xiaobai.constant.MEMBER_ID
import com.bravenia.xiaobai.constant.MEMBER_NAME
import com.bravenia.xiaobai.constant.RONG_CLOUD_INIT_SUCCESS
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.SPUtil

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

import java.util.Random

import org.jetbrains.anko.toast

class RongCloudUtils{
    companion object {
        fun init(context: Context){
            // An empty token skips the connection entirely, so the stored success flag keeps
            // whatever value it already had.
            val token = SPUtil.getString(context, IORONGTOKEN)
            Log.i("RongCloudUtils",""+token)
            if(token.isNotEmpty()){
                RongIM.connect(token,object : RongIMClient.ConnectCallback(){
                    override fun onSuccess(userId: String?) {
                        // The flag is set to true before the user info is applied, so it stays
                        // true even if the try block below fails.
                        SPUtil.put(context,RONG_CLOUD_INIT_SUCCESS,true)
                        val memberName = SPUtil.getString(context, MEMBER_NAME) //用户名
                        val memberAvatar = SPUtil.getString(context, MEMBER_AVATAR) //头像
                        val memberId = SPUtil.getString(context, MEMBER_ID)
                        try {
                            // Id, name and avatar come from values saved earlier in preferences,
                            // not from the userId the callback receives.
                            RongIM.getInstance().setCurrentUserInfo(UserInfo(memberId, memberName, Uri.parse(memberAvatar)))
                            RongIM.getInstance().setMessageAttachedUserInfo(true)
                        }catch (e : Exception){
                            context.toast("客服连接异常")
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        // Both failure callbacks store false, so a true value from an earlier
                        // connection does not remain.
                        Log.i("RongIM","客服链接失败，"+errorCode?.message+errorCode?.value)
                        SPUtil.put(context,RONG_CLOUD_INIT_SUCCESS,false)
                    }

                    override fun onTokenIncorrect() {
                        Log.i("RongIM","客服链接失败，onTokenIncorrect")
                        SPUtil.put(context,RONG_CLOUD_INIT_SUCCESS,false)
                    }
                })
            }
        }

        fun showNotification(context: Context,msg: Message) {
            val mNotificationManager = App.instance.mNotificationManager
            // Every notification the manager shows is cancelled first, so only the newest message
            // notification stays visible. A null manager means nothing is cancelled or posted.
            mNotificationManager?.cancelAll()
            val myNotificationView = RemoteViews(context.packageName, R.layout.notification_view)
            // The title is the name field of the user info attached to the message content.
            myNotificationView.setTextViewText(R.id.notification_title,msg.content.jsonUserInfo.getString("name"))
            myNotificationView.setTextViewText(R.id.notification_text, "【有新的客服消息】")
            // The sender's portrait is center-cropped to 100x100 before being placed in the custom
            // view.
            // A portrait that fails to load leaves the notification without it.
            val bitmap = try {
                // get() blocks the calling thread until Glide finishes or fails the load.
                Glide.with(context).load(msg.content.jsonUserInfo.getString("portrait")).asBitmap().centerCrop().into(100, 100).get()
            } catch (e: Exception) {
                null
            }
            bitmap?.let {
                myNotificationView.setImageViewBitmap(R.id.notification_small_icon, it)
            }
            val mNotification = Notification.Builder(context)
                    .setContent(myNotificationView)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.logo)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .notification
            // A random id seeded from nanoTime makes each call post a new notification rather than
            // replace one that has a fixed id.
            mNotificationManager?.notify(Random(System.nanoTime()).nextInt(), mNotification)
        }
    }
}
