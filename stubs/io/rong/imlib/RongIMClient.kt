// Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient (chat SDK): connection status,
// connect callback and the kept receive listener.
package io.rong.imlib

import io.rong.imlib.model.Message

class RongIMClient private constructor() {
    var currentConnectionStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED
        internal set

    fun disconnect() {
        currentConnectionStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED
    }

    abstract class ConnectCallback {
        abstract fun onSuccess(userId: String?)
        abstract fun onError(errorCode: ErrorCode?)
        abstract fun onTokenIncorrect()
    }

    class ErrorCode(val value: Int, val message: String)

    interface ConnectionStatusListener {
        enum class ConnectionStatus { CONNECTED, DISCONNECTED }
    }

    interface OnReceiveMessageListener {
        fun onReceived(msg: Message?, index: Int): Boolean
    }

    companion object {
        private val instance = RongIMClient()
        private var listener: OnReceiveMessageListener? = null

        fun getInstance() = instance

        fun setOnReceiveMessageListener(listener: OnReceiveMessageListener) {
            this.listener = listener
        }

        // What the SDK's receiving thread does with an incoming message (none comes without a
        // server; tests hand one in, off the main thread as the SDK would).
        fun receive(message: Message) = listener?.onReceived(message, 0) ?: false
    }
}
