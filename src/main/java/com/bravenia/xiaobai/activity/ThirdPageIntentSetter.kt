/*
 * Adds MainActivity.TOTHIRDPAGE set to true to any intent it is applied to.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent

/**
 * 让主页打开第三页的Intent参数
 */
internal object ThirdPageIntentSetter : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        intent.putExtra(MainActivity.TOTHIRDPAGE, true)
    }
}
