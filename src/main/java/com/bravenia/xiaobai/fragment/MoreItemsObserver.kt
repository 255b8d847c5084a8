/*
 * Fills the fragment's third_contanier with one row per PersonalData item from a successful reply.
 * Each row shows the item's title, and tapping it opens WebContentActivity with that item's
 * content and title. The subscription goes into the fragment's disposables so the fragment can
 * cancel it. Errors and refused replies leave the current rows as they are.
 */
package com.bravenia.xiaobai.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.WebContentActivity
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.PersonalData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.ArrayList

class MoreItemsObserver(private val fragment: ThirdFragment) : Observer<HttpResult<ArrayList<PersonalData>>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        fragment.disposables.add(d)
    }

    override fun onError(e: Throwable) {
    }

    override fun onNext(result: HttpResult<ArrayList<PersonalData>>) {
        if (result.result == BaseActivity.SUCCESS) {
            result.datas.let {
                // Clearing first means a repeat load replaces the rows instead of adding
                // duplicates; with null datas the list simply ends up empty.
                fragment.requireView().findViewById<LinearLayout>(R.id.third_contanier)?.removeAllViews()
                it?.forEach {
                    val view = View.inflate(fragment.activity, R.layout.layout_third_item, null)
                    // Copied per item so each row's click handler opens its own entry.
                    val content = it.content
                    val title = it.title
                    (view.findViewById<View>(R.id.third_item_name) as TextView).text = title
                    fragment.requireView().findViewById<LinearLayout>(R.id.third_contanier)
                            ?.addView(view)

                    view.onClick {
                        val activity = fragment.activity as Activity
                        val intent = Intent(activity, WebContentActivity::class.java)
                        intent.putExtra("content", content)
                        intent.putExtra("title", title)
                        // the overload with options exists from API 16 on
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A negative request code asks for no result, so this just starts the
                            // page.
                            activity.startActivityForResult(intent, -1, null)
                        } else {
                            activity.startActivityForResult(intent, -1)
                        }
                    }
                }
            }
        }
    }
}
