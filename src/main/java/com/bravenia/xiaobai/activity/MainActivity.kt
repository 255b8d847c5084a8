/*
 * Hosts the app's main screen: a ViewPager filled with four fragments and linked to a bottom
 * TabLayout whose custom tab views carry badge counters. initData registers crash reporting and
 * forced updates, starts the RongCloud client and its receive listener, builds the tabs, then
 * fetches counts through getSum(false) and the no-argument getMessage. Badges move through
 * EventBus: network results post NewMessageEvent, a DynamicMessageEvent re-runs getSum(true), and
 * tab clicks post scroll-to-top events for the fragments. The fields tab_two_string and
 * current_tab_two_string together decide whether tab 1's small dot shows unseen moments. Back
 * presses first leave fullscreen video and otherwise need a second press within two seconds.
 */
package com.bravenia.xiaobai.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.data.PersonInfoResult
import com.bravenia.xiaobai.data.SumData
import com.bravenia.xiaobai.event.DynamicMessageEvent
import com.bravenia.xiaobai.event.EventDynamicScrollToTop
import com.bravenia.xiaobai.event.EventScrollToTop
import com.bravenia.xiaobai.event.EventSysMsgScrollToTop
import com.bravenia.xiaobai.event.HiddenChangedEvent
import com.bravenia.xiaobai.event.NewMessageEvent
import com.bravenia.xiaobai.event.ServicesMsgEvent
import com.bravenia.xiaobai.fragment.BaseFragment
import com.bravenia.xiaobai.fragment.FirstFragment
import com.bravenia.xiaobai.fragment.SearchFragment
import com.bravenia.xiaobai.fragment.SecondFragment
import com.bravenia.xiaobai.fragment.ThirdFragment
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.RongCloudUtils
import com.example.commonlibrary.utils.SPUtil
import com.pgyersdk.crash.PgyCrashManager
import com.pgyersdk.update.PgyUpdateManager

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Order matters: positions 0 to 3 must line up with getFragmenttitle, getDrawables, the index
     * checks in the tab click handler and the getTabAt(1), getTabAt(2) and getTabAt(3) lookups
     * elsewhere. The adapter hands out these same instances.
     */
    private val mFragmentList: ArrayList<BaseFragment> by lazy {
        arrayListOf(FirstFragment(),SearchFragment(), SecondFragment(), ThirdFragment())
    }

    override fun getlayoutRes(): Int = R.layout.activity_main
    /**
     * Millisecond time of the last back press that showed the exit toast. Starting at 0 makes the
     * first press always count as a first press, since the current time minus 0 is far above 2000.
     */
    private var preClickTime: Long = 0
    /**
     * Builds a new list on each call; entry i is the title of fragment i.
     */
    private fun getFragmenttitle(): ArrayList<String> {
        val fragmentTitleList: ArrayList<String> = ArrayList()
        fragmentTitleList.add(getString(R.string.main_page))
        fragmentTitleList.add(getString(R.string.search))
        fragmentTitleList.add(getString(R.string.information))
        fragmentTitleList.add(getString(R.string.main_me))
        return fragmentTitleList
    }

    /**
     * Entry i is the selector drawable for tab i, read by getTabView.
     */
    private fun getDrawables(): ArrayList<Int> {
        val drawables: ArrayList<Int> = ArrayList()
        drawables.add(R.drawable.icon_exp_selector)
        drawables.add(R.drawable.icon_search_selector)
        drawables.add(R.drawable.icon_info_selector)
        drawables.add(R.drawable.icon_user_selector)
        return drawables
    }

    lateinit var result: HttpResult<PersonInfoResult>

    /**
     * Only on API 23 and up, and only when read access is missing, asks for both read and write
     * storage under the read request code; the answer arrives in onRequestPermissionsResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED){
                // 请求读写sd卡权限.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSIONS)
            }
        }

    }


    override fun initData() {
        super.initData()
        //蒲公英
        PgyCrashManager.register(this)
        PgyUpdateManager.setIsForced(true)
        PgyUpdateManager.register(this, "com.bravenia.xiaobai.FileProvider")
        //融云服务初始化
        RongCloudUtils.init(this)
        //添加监听新融云消息通知
        val appContext = applicationContext
        // Runs for every incoming IM message: shows a notification when the message is non-null,
        // posts a sticky ServicesMsgEvent even when it is null, and returns true.
        RongIMClient.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageListener {
            override fun onReceived(msg: Message?, index: Int): Boolean {
                if (msg != null) {
                    RongCloudUtils.showNotification(appContext, msg)
                }
                EventBus.getDefault().postSticky(ServicesMsgEvent())
                return true
            }
        })
        // getPageTitle rebuilds the whole title list on each call and indexes into it.
        main_contanier.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getFragmenttitle()[position]
            }
        }
        //关联TabLayout
        main_bottom.setupWithViewPager(main_contanier)
        // Tabs exist only after setupWithViewPager, so the custom views are built and attached
        // inside this loop, one per fragment.
        for (index in 0..mFragmentList.size - 1) {
            val tabView = getTabView(getFragmenttitle(), getDrawables(), index)
            val bottom_dot = tabView?.findViewById(R.id.bottom_dot) as TextView?
            val bottom_dot_small = tabView?.findViewById(R.id.bottom_dot_small) as ImageView?
            bottom_dot?.addTextChangedListener(object : TextWatcher {
                // Badge visibility follows the text alone: text "0" hides it and any other text
                // shows it, so other code just sets the count, e.g. setText("3") makes the badge
                // appear.
                override fun afterTextChanged(s: Editable?) {
                    if (s.toString() == "0") {
                        bottom_dot?.visibility = View.INVISIBLE
                    } else {
                        bottom_dot?.visibility = View.VISIBLE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            val tabAt = main_bottom.getTabAt(index)
            tabAt?.customView = tabView
            // Clicking any tab except index 2 first posts HiddenChangedEvent, then the branch
            // below depends on the index.
            tabView?.onClick {
                if (2 != index) {
                    EventBus.getDefault().post(HiddenChangedEvent())
                }
                // Tab 0 scrolls to top only when page 0 is already showing, so the first tap just
                // switches pages.
                if (index == 0 && main_contanier.currentItem == 0) {
                    //双击刷新
                    EventBus.getDefault().post(EventScrollToTop())
                } else if (1 == index) {
                    // With no counter shown on tab 1, the small dot marks unseen moments: a tap
                    // while it is visible scrolls to top and hides it, and every such tap stores
                    // current_tab_two_string as the seen baseline for getSum. With a counter, the
                    // tap scrolls and clears it.
                    if (bottom_dot?.text.toString() == "0") {
                        if (bottom_dot_small?.visibility != View.INVISIBLE) {
                            //双击刷新
                            EventBus.getDefault().post(EventDynamicScrollToTop())
                            bottom_dot_small?.visibility = View.INVISIBLE
                        }
                        tab_two_string = current_tab_two_string
                    } else {
                        //双击刷新
                        EventBus.getDefault().post(EventDynamicScrollToTop())
                        bottom_dot?.text = 0.toString()
                    }
                } else if (2 == index) {
                    // Tab 2 scrolls to top only when it had an unread count, then clears the
                    // count.
                    if (bottom_dot?.text.toString() != "0") {
                        EventBus.getDefault().post(EventSysMsgScrollToTop())
                    }
                    bottom_dot?.text = 0.toString()
                } else if (3 == index) {
                    bottom_dot?.text = 0.toString()
                }
                // The custom view now takes the click, so the tab is selected here explicitly.
                tabAt?.select()
            }
        }
        // Passing false only adds the server's moments count to the baseline without touching
        // badges.
        getSum(false)
            getMessage()
    }
    @Subscriber(mode = ThreadMode.MAIN)
    fun getMessage(dynamicMessageEvent: DynamicMessageEvent) {
        // Refreshes the counts and this time updates the dot and the tab 2 counter.
        getSum(true)
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun getNewMessageEvent(newMessageEvent: NewMessageEvent) {
        // The "talent" flag decides which badge shows the count: tab 3 when true, tab 1 when
        // false; the other is set to "0", which the watcher hides.
        if (SPUtil.getBoolean(this,"talent")){
            main_bottom?.getTabAt(3)?.customView?.findViewById<TextView>(R.id.bottom_dot)?.setText(newMessageEvent.sum.toString())
            main_bottom?.getTabAt(1)?.customView?.findViewById<TextView>(R.id.bottom_dot)?.setText("0")
        }else{
            main_bottom?.getTabAt(1)?.customView?.findViewById<TextView>(R.id.bottom_dot)?.setText(newMessageEvent.sum.toString())
            main_bottom?.getTabAt(3)?.customView?.findViewById<TextView>(R.id.bottom_dot)?.setText("0")
        }
    }
    /**
     * Moments count treated as already seen; getSum compares the latest server count against it.
     */
    var tab_two_string: Int = 0
    var current_tab_two_string: Int = 0


    /**
     * Network fetch, unlike the same-named subscriber above; on SUCCESS it posts NewMessageEvent
     * with the number of entries in msgList. Errors and other result codes are ignored.
     */
    fun getMessage(){
        HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>> {
            override fun onComplete() {
            }
            override fun onSubscribe(d: Disposable) {
            }
            override fun onError(e: Throwable) {
            }
            override fun onNext(result: HttpResult<NewMsgData>) {
                when (result.result) {
                    SUCCESS -> {
                        val msgList = result.datas.msgList
                        EventBus.getDefault().post(NewMessageEvent(msgList!!.size))
                    }
                }
            }
        })
    }

    /**
     * Example: start with baseline 0. getSum(false) with moments 5 sets baseline 5. Later
     * getSum(true) with moments 8 gives 8 - 5 = 3, so tab 1's small dot shows; moments 4 gives -1,
     * clamped to 0, so the dot hides. Tab 2's counter is always set to new_msg in the toShow case.
     */
    private fun getSum(toShow: Boolean) {
        HttpMethods.get().getSum(object : Observer<HttpResult<SumData>> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onError(e: Throwable) {
            }
            override fun onComplete() {
            }
            override fun onNext(result: HttpResult<SumData>) {
                when (result.result) {
                    SUCCESS -> {
                        val tab_third_string = result.datas.new_msg
                        current_tab_two_string = result.datas.moments
                        if (toShow){
                            // This local shadows the field, so the explicit this@MainActivity
                            // prefixes pick the fields.
                            var tab_two_string = this@MainActivity.current_tab_two_string - this@MainActivity.tab_two_string
                            if (tab_two_string<0){
                                tab_two_string = 0
                            }
                            // getTabAt(1) carries the dot and getTabAt(2) the counter; the
                            // variable names are off by one from the indexes.
                            val tabAt2 = this@MainActivity.main_bottom?.getTabAt(1)
                            val bottom_dot_small = tabAt2?.customView?.findViewById(R.id.bottom_dot_small) as ImageView?
                            val tabAt3 = this@MainActivity.main_bottom?.getTabAt(2)
                            val person_news = tabAt3?.customView?.findViewById(R.id.bottom_dot) as TextView?
                            if (tab_two_string>0){
                                bottom_dot_small?.visibility = View.VISIBLE
                            }else{
                                bottom_dot_small?.visibility = View.INVISIBLE
                            }

                            person_news?.text = tab_third_string.toString()
                        }else{
                            // No local exists in this branch, so this adds to the activity field.
                            tab_two_string += this@MainActivity.current_tab_two_string
                        }
                    }
                }
            }
        })
    }
    /**
     * The item_tab layout must also contain bottom_dot and bottom_dot_small, which initData and
     * the event handlers look up on the returned view.
     */
    private fun getTabView(pageTitles: ArrayList<String>, tabIcons: java.util.ArrayList<Int>, position: Int): View {
        val root = View.inflate(this, R.layout.item_tab, null)
        val bottom_iv: ImageView = root.findViewById(R.id.bottom_iv) as ImageView
        val bottom_tv: TextView = root.findViewById(R.id.bottom_tv) as TextView
        bottom_iv.setImageResource(tabIcons[position])
        bottom_tv.text = pageTitles[position]
        return root
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent carrying the TOTHIRDPAGE extra as true jumps the pager to index 3, the
        // fourth page.
        if (intent != null && intent.getBooleanExtra(TOTHIRDPAGE, false)) {
            main_contanier.currentItem = 3
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Both request codes give the same handling: one warning toast per denied permission.
        // Other codes go to the superclass.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE ){
            for (i in permissions.indices){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"未允许读写存储,部分功能将受限制！",Toast.LENGTH_SHORT).show()
                }
            }
        }else if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSIONS){
            for (i in permissions.indices){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"未允许读写存储,部分功能将受限制！",Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        val TOTHIRDPAGE = "tothirdpage"
        val REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSIONS = 1
        val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2
    }

    /**
     * GONE, not INVISIBLE, so the bar stops taking layout space.
     */
    fun hidebottom() {
        main_bottom.visibility = View.GONE
    }
    fun showbottom() {
        main_bottom.visibility = View.VISIBLE
    }

    /**
     * Example for the double press: with preClickTime 0, a press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 finishes; a press at 12500 would show the toast again.
     */
    override fun onBackPressed() {
       if ( JCVideoPlayerManager.listener()!=null){
           val vp:JCVideoPlayer = JCVideoPlayerManager.listener() as JCVideoPlayer
             // 全屏播放中时先退出全屏
             if (vp.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING
                     && vp.currentScreen == 1) {
                 vp.autoQuitFullscreen();
             }else{
                 val currentTime = Calendar.getInstance().timeInMillis
                 if (currentTime - preClickTime > 2000) {
                     preClickTime = currentTime
                     toast(R.string.out)
                 } else {
                     PgyCrashManager.unregister() // 取消注册
                     finish()
                 }
             }
       }else {
               // Same two-press exit as the player branch, used when no video player listener is
               // registered.
               val currentTime = Calendar.getInstance().timeInMillis
               if (currentTime - preClickTime > 2000) {
                   preClickTime = currentTime
                   toast(R.string.out)
               } else {
                   PgyCrashManager.unregister() // 取消注册
                   finish()
               }
           }


    }
}
