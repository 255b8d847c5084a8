/*
 * Deletes a moment when the popup's delete action fires. It sends delMoments with the stored "key"
 * string and owner.momentsId, and flags the activity busy while the request runs. On a success
 * result it removes the row at owner.position from the activity's list adapter; otherwise it shows
 * a toast.
 */
package com.bravenia.xiaobai.activity

import android.widget.Toast
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.PopWindowUtil
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class MomentsDelCallback(private val owner: ShowDeletePop) : PopWindowUtil.DelInterface {
    override fun del() {
        HttpMethods.get().delMoments(object : Observer<HttpResult<Any>> {
            override fun onSubscribe(d: Disposable) {
                // The flag makes DynamicCommentClickHandler.run ignore taps until this request errors or
                // completes.
                owner.owner.activity.isUserRefeshing = true
            }

            // Error and completion both clear the busy flag, since either one ends the request.
            override fun onError(e: Throwable) {
                owner.owner.activity.isUserRefeshing = false
                Toast.makeText(owner.owner.activity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {
                owner.owner.activity.isUserRefeshing = false
            }

            override fun onNext(momentsInfoHttpResult: HttpResult<Any>) {
                // Any result other than BaseActivity.SUCCESS leaves the list unchanged and shows
                // the server's msg.
                if (momentsInfoHttpResult.result == BaseActivity.SUCCESS) {
                    // This depends on owner.position still indexing this moment in the adapter
                    // when the response arrives.
                    owner.owner.activity.dynamicListAdapter.removeAt(owner.position)

                } else {
                    Toast.makeText(owner.owner.activity, momentsInfoHttpResult.msg, Toast.LENGTH_SHORT).show()
                }
            }

        }, SPUtil.getString(owner.owner.activity, "key"), owner.momentsId)

    }
}
