package com.bravenia.xiaobai.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.activity.AboutUsActivity
import com.bravenia.xiaobai.activity.BaseActivity
import com.bravenia.xiaobai.activity.BecomeTalentActivity
import com.bravenia.xiaobai.activity.CommentsDetailActivity
import com.bravenia.xiaobai.activity.CommonProblemActivity
import com.bravenia.xiaobai.activity.FinancialManagementActivity
import com.bravenia.xiaobai.activity.InfoManagementActivity
import com.bravenia.xiaobai.activity.LoginByCodeActivity
import com.bravenia.xiaobai.activity.MyAttentionActivity
import com.bravenia.xiaobai.activity.MyHomepagActivity
import com.bravenia.xiaobai.activity.MyOurDynamicActivity
import com.bravenia.xiaobai.activity.OrderInformationactivity
import com.bravenia.xiaobai.activity.PersonSettingActivity
import com.bravenia.xiaobai.activity.RefundHelpActivity
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.data.PersonInfoResult
import com.bravenia.xiaobai.event.NewMessageEvent
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import io.github.rockerhieu.emojicon.EmojiconTextView
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 个人中心
 */
class ThirdFragment : BaseFragment() {
    override fun getlayoutRes(): Int = R.layout.fragment_third
    var useravatarimage: ImageView? = null
    /**
     * Starts true, so every guarded tap opens the login screen until a successful profile result
     * clears it.
     */
    var shouldToLogin = true
    val disposables = CompositeDisposable()
    override fun initData() {
        super.initData()
        useravatarimage = rootView?.findViewById<View>(R.id.useravatarimage) as ImageView
        val myDynamicIV = view.findViewById<View>(R.id.my_dynamic_dot) as TextView?
        myDynamicIV?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The badge text drives its visibility. An empty string hides the dot, and any count
            // shows it, so other code hides the badge by setting the text to "".
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    view.findViewById<TextView>(R.id.my_dynamic_dot)?.visibility = View.INVISIBLE
                } else {
                    view.findViewById<TextView>(R.id.my_dynamic_dot)?.visibility = View.VISIBLE
                }
            }
        })
        initUserInfo()
        initClick()
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun userAvatarUpdateEtvent(userAvatarUpdateEvent: UserInfoUpdateEvent) {
        initUserInfo()
    }

    fun getMessage() {
        HttpMethods.get().newMsg(object : Observer<HttpResult<NewMsgData>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(result: HttpResult<NewMsgData>) {
                if (result.result == BaseActivity.SUCCESS) {
                    val msgList = result.datas.msgList
                    // A null or empty list means no new messages. The badge is cleared and a zero
                    // count is broadcast to everyone.
                    if (msgList != null && msgList.size > 0) {
                        view.findViewById<TextView>(R.id.my_dynamic_dot)?.text = msgList.size.toString()
                        // A non-zero count is broadcast only for talent users. For other users the
                        // badge here still gets the count.
                        val talent = SPUtil.getBoolean(activity, "talent")
                        if (talent) {
                            EventBus.getDefault().post(NewMessageEvent(msgList.size))
                        }
                    } else {
                        EventBus.getDefault().post(NewMessageEvent(0))
                        view.findViewById<TextView>(R.id.my_dynamic_dot)?.text = ""
                    }
                }
            }
        })
    }

    @Subscriber(mode = ThreadMode.MAIN)
    fun getNewMessageEvent(newMessageEvent: NewMessageEvent) {
        val sum = newMessageEvent.sum
        // Zero or a negative sum clears the text, which the watcher turns into a hidden dot.
        if (sum > 0) {
            view.findViewById<TextView>(R.id.my_dynamic_dot)?.text = sum.toString()
        } else {
            view.findViewById<TextView>(R.id.my_dynamic_dot)?.text = ""
        }
    }


    private fun initUserInfo() {
        // The layout switch uses the cached "talent" flag from the last fetch. The fresh value
        // saved in onNext only takes effect the next time initUserInfo runs.
        val talent = SPUtil.getBoolean(activity, "talent")
        if (talent) {
            view.findViewById<LinearLayout>(R.id.talent_container)?.visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.order_information)?.visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.myattention)?.visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.talent_container)?.visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.order_information)?.visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.myattention)?.visibility = View.VISIBLE
        }
        HttpMethods.get().getPersonInfo(object : Observer<HttpResult<PersonInfoResult>> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(result: HttpResult<PersonInfoResult>) {
                if (result.result == BaseActivity.SUCCESS) {
                    SPUtil.put(activity, "user_id", result.datas.member_info.member_id)
                    SPUtil.put(activity, "member_avatar", result.datas.member_info.member_avatar)
                    SPUtil.put(activity, "member_idcard", result.datas.member_info.member_idcard)
                    SPUtil.put(activity, "member_mobile", result.datas.member_info.member_mobile)
                    SPUtil.put(activity, "member_name", result.datas.member_info.member_name)
                    SPUtil.put(activity, "talent", result.datas.member_info.talent)
                    SPUtil.put(activity, "member_birthday", result.datas.member_info.member_birthday)
                    // Only a success clears this, and only LOGIN_AGAIN sets it back. Other
                    // failures and errors keep whatever state was there before.
                    shouldToLogin = false
                    loadUserInfo(result)
                } else {
                    if (result.result == BaseActivity.LOGIN_AGAIN) {
                        shouldToLogin = true
                        // On LOGIN_AGAIN the avatar falls back to the round login placeholder and
                        // the name is blanked. The cached SPUtil fields are left as they were.
                        Glide.with(activity)
                                .load(R.drawable.head_login)
                                .transform(GlideCircleTransform(context))
                                .into(useravatarimage)
                        view.findViewById<EmojiconTextView>(R.id.user_name_text)?.text = ""
                    }
                    // Reset on every unsuccessful result and on error. A success leaves it as it
                    // was.
                    hasFetchData = false
                }
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                hasFetchData = false
            }
        })
        // These start right after the profile request and do not wait for it, so they run whatever
        // the login state turns out to be.
        getMessage()
        getMoreItem()
    }

    private fun getMoreItem() {
        HttpMethods.get().getPersonal(MoreItemsObserver(this))
    }


    private fun initClick() {
        // A logged-in user tapping the avatar gets no reaction.
        useravatarimage?.onClick {
            //点击头像去登入
            if (shouldToLogin) {
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back to this screen. The same holds for every -1 launch
                // below.
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //个人信息
        view.findViewById<ImageView>(R.id.editprofile)?.onClick {

            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, PersonSettingActivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //当期经营
        view.findViewById<LinearLayout>(R.id.dangqi_management)?.setOnClickListener(BusyTimeClickListener(this))
        //我的关注
        view.findViewById<LinearLayout>(R.id.myattention)?.onClick {
            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, MyAttentionActivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //成为达人
        view.findViewById<LinearLayout>(R.id.becometalent)?.onClick {
            // This entry and the help pages below open without a login check.
            activity.startActivityForResult(Intent(activity, BecomeTalentActivity::class.java), -1)
        }
        //订单信息 普通用户
        view.findViewById<LinearLayout>(R.id.order_information)?.onClick {

            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, OrderInformationactivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)

            }
        }
        //订单信息 达人
        view.findViewById<LinearLayout>(R.id.order_information_talent)?.onClick {

            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, OrderInformationactivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //财务管理
        view.findViewById<LinearLayout>(R.id.financial_management)?.onClick {

            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, FinancialManagementActivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)

            }
        }
        //资料管理
        view.findViewById<LinearLayout>(R.id.info_management)?.onClick {

            if (!shouldToLogin) {
                activity.startActivityForResult(Intent(activity, InfoManagementActivity::class.java), -1)
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //联系客服
        view.findViewById<LinearLayout>(R.id.connect_customer_service)?.onClick {
            if (!shouldToLogin) {
                // Any exception, including a host that is not a BaseActivity, is only logged and
                // the tap has no further effect.
                try {
                    (activity as BaseActivity).startCustomerServiceChat()
                } catch (e: Exception) {
                    Log.i("customer_service", e.message)
                }
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //评价管理
        view.findViewById<LinearLayout>(R.id.comments_management)?.onClick {
            if (!shouldToLogin) {
                val options = Bundle()
                // user_id is the member_id saved by the last successful profile fetch. Before one
                // arrives, the value comes from whatever SPUtil returns for a missing key.
                options.putString("talentId", SPUtil.getString(activity, "user_id"))
                val intent = Intent(activity, CommentsDetailActivity::class.java)
                intent.putExtras(options)
                // The two-argument startActivity overload exists from API 16 on. The same bundle
                // is passed as launch options, and talentId reaches the target through the extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivity(intent, options)
                } else {
                    activity.startActivity(intent)
                }
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)

            }
        }
        view.findViewById<LinearLayout>(R.id.my_homepage_ll)?.onClick {
            // Only talent users get a reaction here. For other users the tap does nothing, even
            // when logged out.
            val talent = SPUtil.getBoolean(activity, "talent")
            if (talent) {
                if (!shouldToLogin) {
                    val options = Bundle()
                    options.putString("talentId", SPUtil.getString(activity, "user_id"))
                    val intent = Intent(activity, MyHomepagActivity::class.java)
                    intent.putExtras(options)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivity(intent, options)
                    } else {
                        activity.startActivity(intent)
                    }
                } else {
                    activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)

                }

            }
        }
        view.findViewById<RelativeLayout>(R.id.my_dynamic_ll)?.onClick {
            if (!shouldToLogin) {
                val options = Bundle()
                options.putString("talentId", SPUtil.getString(activity, "user_id"))
                val intent = Intent(activity, MyOurDynamicActivity::class.java)
                intent.putExtras(options)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivity(intent, options)
                } else {
                    activity.startActivity(intent)
                }
                // Opening the dynamics page counts the messages as seen. The local badge is
                // cleared and a zero count is broadcast.
                view.findViewById<TextView>(R.id.my_dynamic_dot)?.text = ""
                EventBus.getDefault().post(NewMessageEvent(0))
            } else {
                activity.startActivityForResult(Intent(activity, LoginByCodeActivity::class.java), -1)
            }
        }
        //常见问题
        view.findViewById<LinearLayout>(R.id.faq)?.onClick {
            activity.startActivityForResult(Intent(activity, CommonProblemActivity::class.java), -1)
        }
        //退款帮助
        view.findViewById<LinearLayout>(R.id.refund_help)?.onClick {
            activity.startActivityForResult(Intent(activity, RefundHelpActivity::class.java), -1)
        }
        //关于我们
        view.findViewById<LinearLayout>(R.id.aboutus)?.onClick {
            activity.startActivityForResult(Intent(activity, AboutUsActivity::class.java), -1)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * 加载用户信息
     */
    fun loadUserInfo(data: HttpResult<PersonInfoResult>) {
        // Glide is bound to the fragment here, while the logout placeholder binds to the activity.
        if (null != useravatarimage) {
            Glide.with(this)
                    .load(data.datas.member_info.member_avatar)
                    .transform(GlideCircleTransform(context))
                    .into(useravatarimage)
        }
        view.findViewById<EmojiconTextView>(R.id.user_name_text)?.text = data.datas.member_info.member_name

    }
}
