/*
 * Sets up the application process: crash reporting, the RongIM kit and push registration, then a
 * push message handler. Both handler paths log the payload. When the extra "type" is "new_msg",
 * they fetch the message list over HTTP and post a sticky NewMessageEvent with its size. Every
 * push also posts a sticky DynamicMessageEvent and ends in a notification built from a custom
 * RemoteViews layout showing the message title and text. A companion field holds the application
 * instance, set during construction.
 */
package com.bravenia.xiaobai.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.multidex.MultiDex
import android.util.Log
import android.widget.RemoteViews
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.event.DynamicMessageEvent
import com.bravenia.xiaobai.event.NewMessageEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.pgyersdk.crash.PgyCrashManager
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.common.UmLog
import com.umeng.message.entity.UMessage
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.rong.common.SystemUtils
import io.rong.imkit.RongIM
import org.simple.eventbus.EventBus
import java.util.Random

class App : Application() {
    /**
     * Assigned in onCreate; showNotification reads it, so that method must not run before
     * onCreate.
     */
    lateinit var mNotificationManager: NotificationManager
    /**
     * Main-looper handler created in onCreate; nothing in this class posts to it.
     */
    lateinit var handler: Handler
    override fun onCreate() {
        super.onCreate()
        mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        handler = Handler(Looper.getMainLooper())
        // The process check result is not used; IMKit is initialized in every process
        SystemUtils.getCurrentProcessName(applicationContext).equals(packageName)
        RongIM.init(this)
        PgyCrashManager.register(this)
        val mPushAgent = PushAgent.getInstance(this)
        //开启推送并设置注册的回调处理
        mPushAgent.setDebugMode(true)
        // The registration outcome is only logged; the device token is not kept anywhere.
        mPushAgent.register(object : IUmengRegisterCallback {

            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                UmLog.i("Application", "device token: " + deviceToken);
            }

            override fun onFailure(errorCode: String, errorMessage: String) {
                UmLog.i("Application", "register failed: " + errorCode + " " + errorMessage);
            }
        })

        // 自定义消息和自定义通知样式
        val messageHandler = object : UmengMessageHandler() {
            // Builds and returns the notification for a notification-type push; the push SDK posts
            // it. The HTTP request below is asynchronous, so the notification is returned without
            // waiting for it.
            override fun getNotification(context: Context, msg: UMessage): Notification {
                Log.i("Application", "UMessage " + msg.custom);
                Log.i("Application", "UMessage " + msg.title);
                Log.i("Application", "UMessage " + msg.text);
                Log.i("Application", "UMessage " + msg.ticker);
                Log.i("Application", "UMessage " + msg.extra.toString());
                Log.i("Application", "UMessage " + msg.largeIcon);
                Log.i("Application", "UMessage " + msg.img);
                Log.i("Application", "UMessage " + msg.isLargeIconFromInternet());
                // getValue is Kotlin's map lookup, which throws NoSuchElementException when the
                // key is absent, so each push reaching here needs a "type" extra.
                val type = msg.extra.getValue("type")
                if ("new_msg" == type) {
                    HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onNext(result: HttpResult<NewMsgData>) {
                            // Only a SUCCESS result posts the count; errors and completion are
                            // ignored. The event is sticky, so a subscriber registering later
                            // still gets the last count; for example, a list of 3 messages posts
                            // NewMessageEvent(3).
                            if (result.result == BaseActivity.SUCCESS) {
                                EventBus.getDefault().postSticky(NewMessageEvent(result.datas.msgList?.size!!))
                            }
                        }
                    })
                }

                // Posted for every push, whatever its type, and usually before the request above
                // answers.
                EventBus.getDefault().postSticky(DynamicMessageEvent())
                val builder = Notification.Builder(context)
                // The custom layout replaces the standard content, so only title and text are
                // shown; the ticker is set separately below.
                val myNotificationView = RemoteViews(context.getPackageName(), R.layout.notification_view)
                myNotificationView.setTextViewText(R.id.notification_title, msg.title)
                myNotificationView.setTextViewText(R.id.notification_text, msg.text)
                builder.setContent(myNotificationView)
                        .setSmallIcon(getSmallIconId(context, msg))
                        .setTicker(msg.ticker)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                return builder.getNotification()
            }

            // Handles custom-message pushes, which the SDK does not display itself, so this path
            // posts its own notification through showNotification.
            override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                Log.i("Application", "UMessage " + msg.custom);
                Log.i("Application", "UMessage " + msg.title);
                Log.i("Application", "UMessage " + msg.text);
                Log.i("Application", "UMessage " + msg.ticker);
                Log.i("Application", "UMessage " + msg.extra.toString());
                Log.i("Application", "UMessage " + msg.largeIcon);
                Log.i("Application", "UMessage " + msg.img);
                Log.i("Application", "UMessage " + msg.isLargeIconFromInternet());
                val type = msg.extra.getValue("type")
                if ("new_msg" == type) {
                    HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onNext(result: HttpResult<NewMsgData>) {
                            if (result.result == BaseActivity.SUCCESS) {
                                EventBus.getDefault().postSticky(NewMessageEvent(result.datas.msgList?.size!!))
                            }
                        }
                    })
                }

                showNotification(msg)
                EventBus.getDefault().postSticky(DynamicMessageEvent())
            }
        }
        mPushAgent.setMessageHandler(messageHandler)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by the
        // initialisation there.
        MultiDex.install(this)
    }


    fun showNotification(msg: UMessage) {
        // Cancels every notification this app has shown, so after this call only the new one
        // remains visible.
        mNotificationManager.cancelAll()
        val myNotificationView = RemoteViews(packageName, R.layout.notification_view)
        myNotificationView.setTextViewText(R.id.notification_title, msg.title)
        myNotificationView.setTextViewText(R.id.notification_text, msg.text)
        val mNotification = Notification.Builder(this)
                .setContent(myNotificationView)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.logo)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .getNotification()

        // The id is random, seeded from nanoTime. Because everything was cancelled just before,
        // the exact id has no effect on which notifications stay.
        mNotificationManager.notify(Random(System.nanoTime()).nextInt(), mNotification)
    }

    /**
     * Gives code without a Context access to the application object.
     */
    companion object {
        //托管当前Application对象
        lateinit var instance: App
    }

    init {
        // Runs at construction, before attachBaseContext and onCreate, so instance is set before
        // any lifecycle callback.
        instance = this
    }
}
