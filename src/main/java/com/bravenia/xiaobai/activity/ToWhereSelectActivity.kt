/*
 * Shows a city picker made of a list of cities grouped under index keys, a grid of hot cities
 * passed in through the intent, and a side index bar that jumps through the list. Picking a city
 * from either the list or the grid posts a SearchCityEvent on the default EventBus and closes the
 * screen. initData builds both adapters, parses the grouped cities from a JSON string resource
 * with Gson, and fills the list after a 500 ms delay. The sidebar listener is attached only after
 * that fill, so onSliding searches a filled adapter.
 */
package com.bravenia.xiaobai.activity

import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.CityListData
import com.bravenia.xiaobai.data.CityListData.CityBean
import com.bravenia.xiaobai.event.SearchCityEvent
import com.bravenia.xiaobai.view.SidebarView
import com.example.commonlibrary.utils.ViewHolderUtil
import com.example.commonlibrary.widget.GridViewWithScrollView
import com.google.gson.Gson
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus

class ToWhereSelectActivity : BaseActivity(), SidebarView.OnSlidingListener {
    lateinit var discoveryListAdapter: CommonRecycleViewAdapter<CityBean>
    lateinit var hotCitys: ArrayList<String>
    /**
     * Looks up the first group whose key text equals the touched index letter and scrolls to its
     * index plus 2, so group 0 goes to list position 2. If no key matches, the list stays where it
     * is, though the popup still shows the letter.
     */
    override fun onSliding(str: String?) {
        if (str != "#") {
            find<TextView>(R.id.rc_popup_bg).text = str
            for ((index, cityBean) in discoveryListAdapter.mDatas.withIndex()) {
                if (cityBean.key.toString() == str) {
                    move(index + 2)
                    break
                }
            }
        } else {
            // "#" instead expands the app bar and returns to position 2, where the first group
            // sits.
            find<AppBarLayout>(R.id.appbarlayout).setExpanded(true)
            move(2)
        }
    }

    fun move(target: Int) {
        // Stopping a running fling first keeps leftover momentum from carrying the list past the
        // jump target.
        find<IRecyclerView>(R.id.city_lrc).stopScroll()
        find<IRecyclerView>(R.id.city_lrc).scrollToPosition(target)
    }

    override fun getlayoutRes(): Int {
        return R.layout.activity_to_where_select
    }

    override fun initData() {
        super.initData()
        // The "hotcity" extra supplies every entry of the hot-city grid; getCount reads its size.
        hotCitys = intent.getStringArrayListExtra("hotcity")
        find<ImageView>(R.id.city_close).onClick {
            finish()
        }
        // The same popup view is updated in onSliding to show the current letter.
        find<SidebarView>(R.id.rc_sidebar).setShowText(find(R.id.rc_popup_bg))
        find<IRecyclerView>(R.id.city_lrc).layoutManager = LinearLayoutManager(this)
        discoveryListAdapter = object : CommonRecycleViewAdapter<CityBean>(this, R.layout.item_list_city) {
            override fun convert(helper: ViewHolderHelper, ityBean: CityBean, position: Int) {
                helper.getView<TextView>(R.id.city_name).text = ityBean.key.toString()
                // Each group row holds its own nested ListView. A new adapter over that group's
                // city names is built on every bind; a null value leaves the ListView's adapter
                // untouched.
                val listView = helper.getView<View>(R.id.city_list) as ListView
                ityBean.value?.let { value ->
                    listView.adapter = object : BaseAdapter() {
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                            val hold = ViewHolderUtil.create(convertView, parent, android.R.layout.simple_list_item_1)
                            val itemView = hold.convertView
                            val city = value[position]
                            hold.getTextView(android.R.id.text1).text = city
                            // A choice is handed back only through the event; the activity sets no
                            // result before finishing.
                            itemView.onClick {
                                EventBus.getDefault().post(SearchCityEvent(city))
                                finish()
                            }
                            return itemView
                        }

                        override fun getItem(position: Int): Any {
                            return position
                        }

                        override fun getItemId(position: Int): Long {
                            return 0L
                        }

                        override fun getCount(): Int {
                            return value.size
                        }
                    }
                }
            }
        }
        find<IRecyclerView>(R.id.city_lrc).setHasFixedSize(true)
        find<IRecyclerView>(R.id.city_lrc).adapter = discoveryListAdapter
        find<GridViewWithScrollView>(R.id.hot_city).adapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val hold = ViewHolderUtil.create(convertView, parent, R.layout.layout_city_item)
                val city = hotCitys[position]
                hold.getTextView(R.id.city_item_text).text = city
                val itemView = hold.convertView
                itemView.onClick {
                    EventBus.getDefault().post(SearchCityEvent(city))
                    finish()
                }
                return itemView
            }

            override fun getItem(position: Int): Any {
                return position
            }

            override fun getItemId(position: Int): Long {
                return 0
            }

            override fun getCount(): Int {
                return hotCitys.size
            }

        }
        // The resource string holds the whole city table as JSON, mapped onto CityListData;
        // getCity() supplies the groups in order.
        val citys = Gson().fromJson(getString(R.string.citys), CityListData::class.java)
        // The list is filled only while it is still empty. The sidebar listener is registered in
        // the same delayed block, so it never runs against the empty list.
        if (discoveryListAdapter.size <= 0) {
            Handler().postDelayed({
                discoveryListAdapter.replaceAll(citys.getCity())
                find<SidebarView>(R.id.rc_sidebar).setOnSlidingListener(this)
            }, 500L)
        }
    }
}
