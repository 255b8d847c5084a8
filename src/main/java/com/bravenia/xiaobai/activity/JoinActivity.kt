/*
 * Collects the people taking part in a booking and submits them as an order. The booked days, item
 * id, unit price and head limit come in as intent extras, and the total shown is the price times
 * the number of days. Companions are added or edited in AddUserActivity, and the list changes
 * arrive here through event-bus handlers tagged "add", "delete" and "edit". The next step loads
 * the service agreement into a full-screen popup. Confirming it posts the companions plus the
 * signed-in member as JSON, then opens the order detail screen or the login screen.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.aspsine.irecyclerview.universaladapter.ViewHolderHelper
import com.aspsine.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.InstruceContentResult
import com.bravenia.xiaobai.data.JoinUser
import com.bravenia.xiaobai.data.OrderResult
import com.bravenia.xiaobai.http.HttpMethods
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.SPUtil
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Random
import kotlin.Pair
import kotlinx.android.synthetic.main.activity_join.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class JoinActivity : BaseActivity() {
    /**
     * Built on the first call to agreement and reused after that; onDestroy dismisses it.
     */
    private var agreementWindow: PopupWindow? = null
    companion object {
        /**
         * Extra keys read in initData; if the day string, id or price is empty the screen finishes
         * at once.
         */
        val DAYSTRING = "dayString"
        val TALENT_ID = "talent_id"
        val GOODS_ID = "goods_id"
        val TALENT_PRICES = "talent_prices"
        val TALENT_LIMIT_PEOPEL = "talent_limit_peopel"

    }

    lateinit var dayString: String
    lateinit var talentId: String
    lateinit var headIv : ImageView
    lateinit var headTv : TextView
    /**
     * The signed-in member, built from stored preferences. It is never put into the adapter, so
     * the list holds only companions, and it joins the data only when the order is sent.
     */
    lateinit var joinUser : JoinUser
    lateinit var joinListAdapter: CommonRecycleViewAdapter<JoinUser>
    lateinit var talent_prices: String
    /**
     * Read with a default of 0 when the extra is missing.
     */
    var talent_limit_peopel: Int=0
    /**
     * Placeholder avatars for companion rows; a random one is picked each time a row is bound, so
     * a row's picture can change when it is rebound.
     */
    val array = intArrayOf(R.drawable.user_01, R.drawable.user_02, R.drawable.user_03, R.drawable.user_04)

    override fun getlayoutRes() = R.layout.activity_join

    override fun initData() {
        super.initData()

        dayString = intent.extras.getString(DAYSTRING)
        talentId = intent.extras.getString(TALENT_ID)
        talent_prices = intent.extras.getString(TALENT_PRICES)
        talent_limit_peopel=intent.extras.getInt(TALENT_LIMIT_PEOPEL,0)

        if (TextUtils.isEmpty(dayString) || TextUtils.isEmpty(talentId) || TextUtils.isEmpty(talent_prices)){
            finish()
            return
        }

        // The amount counts days, not people. For example, a day string of "a_b_c" splits into 3
        // parts, and with a price of "99.5" the screen shows 298.5.
        var size = dayString.split("_").size
        var price = java.lang.Double.parseDouble(talent_prices)
        join_moeny.text=(size * price).toString()

        // The count starts at 1, which is the signed-in member alone.
        joinnum.text = getString(R.string.joinnum).replace("#","1")

        var member_name = SPUtil.getString(this,"member_name")
        var member_mobile = SPUtil.getString(this,"member_mobile")
        // The "1" and "18" values are fixed literals passed straight to JoinUser.
        joinUser = JoinUser(member_name,"1","18",member_mobile)

        join_irc.setLayoutManager(LinearLayoutManager(this))
        join_irc.setHasFixedSize(true)
        joinListAdapter = object : CommonRecycleViewAdapter<JoinUser>(this, R.layout.item_list_join) {
            override fun convert( helper: ViewHolderHelper, discoveryData: JoinUser, position: Int) {
                // Opens the row's user in edit mode. This activity does not override
                // onActivityResult, so changes come back only through the tagged event handlers
                // below.
                helper.getView<View>(R.id.join_edit).onClick {
                    val editIntent = Intent(this@JoinActivity, AddUserActivity::class.java)
                    editIntent.putExtra(AddUserActivity.INTENT, AddUserActivity.EIDT_USER)
                    editIntent.putExtra(AddUserActivity.JOINUSER, discoveryData)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(editIntent, -1, null)
                    } else {
                        startActivityForResult(editIntent, -1)
                    }
                }
                helper.getView<TextView>(R.id.add_user_name).text = discoveryData.memberName
                Glide.with(this@JoinActivity)
                        .load(array[Random().nextInt(array.size)])
                        .transform(GlideCircleTransform(this@JoinActivity))
                        .into(helper.getView<ImageView>(R.id.add_user_head))
            }
        }
        join_irc.setAdapter(joinListAdapter)
        // The header shows the signed-in member's name and stored avatar URL, and falls back to
        // user_head if the image fails to load.
        val head = View.inflate(this, R.layout.join_head, null)
        headIv = head.find(R.id.user_head)
        headTv = head.find(R.id.add_user_name)
        headTv.text = SPUtil.getString(this,"member_name")
        Glide.with(this).load(SPUtil.getString(this,"member_avatar")).error(R.drawable.user_head).transform(GlideCircleTransform(this)).into(headIv)
        join_irc.addHeaderView(head)

        var foot= View.inflate(this, R.layout.join_foot, null)
        join_irc.addFooterView(foot)
        foot.onClick {
            // Companions plus the signed-in member. With a limit of 3 and 2 companions, copleNum
            // is 3, so a toast is shown; with 1 companion it is 2, so the add screen opens.
            var copleNum=1+joinListAdapter.size

            // a limit of 0 means any number of people may join
            if ( talent_limit_peopel==0 || copleNum != talent_limit_peopel){
                val options = Bundle()
                options.putInt(AddUserActivity.INTENT, AddUserActivity.ADD_USER)
                val addIntent = Intent(this@JoinActivity, AddUserActivity::class.java)
                addIntent.putExtras(options)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(addIntent, options)
                } else {
                    startActivity(addIntent)
                }
            }else{
                toast("限制人数${copleNum}人")
            }
        }



    }

    @org.simple.eventbus.Subscriber(mode = org.simple.eventbus.ThreadMode.MAIN, tag = "add")
    fun UserResult(joinUser: JoinUser){
        // Duplicates are detected with JoinUser equality and refused with a toast.
        if (joinListAdapter.mDatas.contains(joinUser)){
            toast(R.string.add_again)
        }else{
            joinListAdapter.add(joinUser)
            // The list size plus one for the signed-in member, who is not in the list.
            joinnum.text = getString(R.string.joinnum).replace("#",( joinListAdapter.mDatas.size + 1).toString() )
        }
    }

    @org.simple.eventbus.Subscriber(mode = org.simple.eventbus.ThreadMode.MAIN, tag = "delete")
    fun UserDelete(joinUser: JoinUser){
        joinListAdapter.remove(joinUser)
        joinnum.text = getString(R.string.joinnum).replace("#",( joinListAdapter.mDatas.size + 1).toString() )
    }

    @org.simple.eventbus.Subscriber(mode = org.simple.eventbus.ThreadMode.MAIN, tag = "edit")
    fun UserEdit(joinUserPair: Pair<JoinUser, JoinUser> ){
        var oldUser = joinUserPair.first
        var newUser =joinUserPair.second
        var mDatas = joinListAdapter.mDatas
        // An edit is refused only when the new value equals a different entry. If entry 0 is
        // changed to equal entry 1, the indexes are 0 and 1, so it is refused. If it is saved
        // unchanged, both indexes are 0, so the replace goes ahead.
        if (mDatas.contains(newUser) && mDatas.indexOf(oldUser) !=mDatas.indexOf(newUser)){
            toast(R.string.add_again)
        }else{
            joinListAdapter.replace(oldUser,newUser)
            joinnum.text = getString(R.string.joinnum).replace("#",( mDatas.size+1).toString())
        }

    }

    /**
     * Asks the server for the text stored under "service_agreement". The popup appears only on
     * SUCCESS; any other result or an error just closes the progress dialog.
     */
    fun join_next(view: View) {
            HttpMethods.get().getInstruceContent(object : Observer<HttpResult<InstruceContentResult>> {
                override fun onSubscribe(d: Disposable) {
                    showDialog()
                }


                override fun onNext(t: HttpResult<InstruceContentResult>) {
                    if (t.result== SUCCESS){
                        var content = t.datas.content
                        agreement(content)
                    }
                }

                override fun onComplete() {
                    dismissDialog()
                }

                override fun onError(e: Throwable) {
                    dismissDialog()
                }
            },"service_agreement")
    }

    fun agreement(content:String){
        // The window and its text are set up only on the first call. Later calls just show it
        // again, so the agreement text from the first load stays.
        if (agreementWindow==null){
            agreementWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            agreementWindow?.setBackgroundDrawable(ColorDrawable())
            agreementWindow?.isOutsideTouchable = false
            agreementWindow?.isFocusable = true
            agreementWindow?.contentView= View.inflate(applicationContext,R.layout.agreement_board,null)

            (agreementWindow?.contentView?.findViewById<View>(R.id.agreement_content) as TextView).text = Html.fromHtml(content)

            // Confirming sends the order without closing the popup; on success the activity
            // finishes, and onDestroy then dismisses it.
            agreementWindow?.contentView?.findViewById<View>(R.id.confirm)?.onClick {
                 addOrder()
            }

            agreementWindow?.contentView?.findViewById<View>(R.id.agreement_close)?.onClick {
                agreementWindow?.dismiss()
            }
            agreementWindow?.animationStyle = R.style.pay_borad_style
        }
        // Shown over the window's content root from the top-left corner and filling the screen.
        agreementWindow?.showAtLocation(window.findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }

     fun addOrder(){
         var datas = ArrayList(joinListAdapter.mDatas)

         // The current user is added to a copy of the list before serializing so the order includes
         // them and the companions on the form stay as they are. The contains check stops them being
         // appended twice.
         if(! datas.contains(joinUser)){
             datas.add(joinUser)
         }
         // Serialized as a JSON array of JoinUser and sent with talentId and dayString.
         var toJson = Gson().toJson(datas)
        HttpMethods.get().addOrder(object :Observer<HttpResult<OrderResult>>{

            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onNext(t: HttpResult<OrderResult>) {
                // On success, opens the order detail screen with the new order id and this
                // screen's tag, then finishes. LOGIN_AGAIN opens the login screen with "onlyfinsh"
                // set. Any other result shows the server message.
                if(t.result== SUCCESS){
                    var order_id = t.datas.order_id
                    val options = Bundle()
                    options.putString(OrderDetailActivity.ORDER_ID, order_id)
                    options.putString(OrderDetailActivity.COMFROM, getTag())
                    val detailIntent = Intent(this@JoinActivity, OrderDetailActivity::class.java)
                    detailIntent.putExtras(options)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(detailIntent, options)
                    } else {
                        startActivity(detailIntent)
                    }
                    finish()
                }else if(t.result== LOGIN_AGAIN){
                    val loginIntent = Intent(this@JoinActivity, LoginByCodeActivity::class.java)
                    loginIntent.putExtra("onlyfinsh", true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(loginIntent, -1, null)
                    } else {
                        startActivityForResult(loginIntent, -1)
                    }
                }else{
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

        },talentId,dayString,toJson)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a popup that is still showing from outliving the activity's
        // window.
        agreementWindow?.dismiss()
    }
}
