// Stand-in for RongCloud IMLib's io.rong.imlib.model.Message (chat SDK): a message and its content.
package io.rong.imlib.model

class Message(val content: MessageContent)
