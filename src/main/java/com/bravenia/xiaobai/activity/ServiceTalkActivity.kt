/*
 * Shows the customer-service chat screen under the R.string.server title. When it is destroyed, it
 * installs a Rong IM receive listener that posts a sticky ServicesMsgEvent and shows a
 * notification for each incoming message.
 */
package com.bravenia.xiaobai.activity

import android.os.Bundle
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.event.ServicesMsgEvent
import com.bravenia.xiaobai.utils.RongCloudUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import org.simple.eventbus.EventBus

/**
 * 类描述:      客服对话页面
 */
class ServiceTalkActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_service_talk
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.server))
    }

    override fun onDestroy() {
        // The listener keeps only the application context, because this activity is being
        // destroyed.
        val appContext = applicationContext
        RongIMClient.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageListener {
            override fun onReceived(msg: Message?, index: Int): Boolean {
                // A sticky post is kept, so subscribers that register later still receive it.
                EventBus.getDefault().postSticky(ServicesMsgEvent())
                if (msg != null) {
                    RongCloudUtils.showNotification(appContext, msg)
                }
                return true
            }

        })
        super.onDestroy()

    }
}
