/*
 * Intent initializer of type (Intent) -> Unit that does nothing.
 */
package com.bravenia.xiaobai.fragment

import android.content.Intent

//不修改Intent的初始化函数
internal class MyAttentionIntentInit : (Intent) -> Unit {
    override fun invoke(intent: Intent) {}
}
