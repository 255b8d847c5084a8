/*
 * Posts a VideoNumAddEvent on the default EventBus when the play-count request succeeds. Refusals
 * and errors are ignored, and the class is open so subclasses can override these callbacks.
 */
package com.bravenia.xiaobai.activity

import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.VideoNumAddEvent

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.simple.eventbus.EventBus

open class VideoPlayNumAddObserver : Observer<HttpResult<Any>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(httpResult: HttpResult<Any>) {
        if (httpResult.result == BaseActivity.SUCCESS) {
            EventBus.getDefault().post( VideoNumAddEvent())
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
