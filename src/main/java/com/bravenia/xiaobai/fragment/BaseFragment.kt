package com.bravenia.xiaobai.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.simple.eventbus.EventBus

/**
 * Base of the tabs and pages: inflates getlayoutRes() into rootView, and runs initData() the first
 * time the page is shown with its view (pages of a ViewPager are made before they are shown), and
 * again when it is shown after hasFetchData was cleared. From that first initData until the view
 * goes, its @Subscriber methods receive events.
 */
abstract class BaseFragment : Fragment() {
    var rootView: View? = null
    var hasFetchData = false

    abstract fun getlayoutRes(): Int

    open fun initData() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getlayoutRes(), container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchIfShown()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        fetchIfShown()
    }

    private fun fetchIfShown() {
        if (userVisibleHint && view != null && !hasFetchData) {
            hasFetchData = true
            initData()
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        hasFetchData = false
        rootView = null
        super.onDestroyView()
    }

    fun requireView(): View = view!!
}
