/*
 * Builds a two-page search screen: a pager holds two child fragments titled from string resources,
 * and a tab strip bound to that pager keeps tabs and pages in step.
 */
package com.bravenia.xiaobai.fragment

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.bravenia.xiaobai.R

class SearchFragment : BaseFragment() {
    var search_vp: ViewPager? = null
    var tab_search_name: TabLayout? = null

    /**
     * Index-aligned with arraynameList, so position 0 pairs the first fragment with the first
     * title.
     */
    private val arrayList by lazy {
        arrayListOf<BaseFragment>(DynamicFragment(), StrategyFragment())
    }

    private val arraynameList by lazy {
        arrayListOf(getString(R.string.dongtai), getString(R.string.gongnue))
    }

    override fun getlayoutRes() = R.layout.search_fragement

    override fun initData() {
        super.initData()
        search_vp = rootView?.findViewById(R.id.search_vp) as ViewPager
        tab_search_name = rootView?.findViewById(R.id.tab_search_name) as TabLayout
        // Uses childFragmentManager because the pages live inside this fragment.
        search_vp?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int) = arrayList[position]

            override fun getCount() = arrayList.size

            override fun getPageTitle(position: Int): CharSequence = arraynameList[position]
        }
        // Runs after the adapter is set, so tabs are built from getPageTitle.
        tab_search_name?.setupWithViewPager(search_vp);
    }
}
