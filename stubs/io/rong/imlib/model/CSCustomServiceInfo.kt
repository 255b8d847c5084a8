// Stand-in for RongCloud IMLib's io.rong.imlib.model.CSCustomServiceInfo (chat SDK): the
// visitor's details for a customer-service chat.
package io.rong.imlib.model

class CSCustomServiceInfo private constructor(val nickName: String) {
    class Builder {
        private var nickName = ""

        fun nickName(nickName: String) = apply { this.nickName = nickName }

        fun build() = CSCustomServiceInfo(nickName)
    }
}
