/*
 * Wraps a Retrofit HttpService with one method per endpoint. Each method builds the call from its
 * arguments plus the shared fields and hands it to send together with the caller's Observer.
 * Results arrive only through that observer, and the only handle for cancelling is the Disposable
 * passed to onSubscribe. The instance is reached through get(), which rebuilds it when the
 * configured base URL changes. Endpoints that need the login key but take no key argument read it
 * from SPUtil at call time.
 */
package com.bravenia.xiaobai.http

import com.bravenia.xiaobai.app.App
import com.bravenia.xiaobai.constant.BASE_URL
import com.bravenia.xiaobai.constant.CLIENT
import com.bravenia.xiaobai.constant.KEY
import com.bravenia.xiaobai.data.*
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The app's single entry to HttpService: fills in client, the stored login key and an empty
 * signature map (the code names no signing scheme), runs the call on the io scheduler and delivers
 * to the caller's observer on the main thread.
 */
class HttpMethods private constructor(val baseUrl: String) {
    /**
     * Built once per HttpMethods with its own OkHttpClient. Gson turns JSON bodies into HttpResult
     * types, and the RxJava2 adapter lets service methods return Observable.
     */
    private val service = Retrofit.Builder().baseUrl(baseUrl).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(HttpService::class.java)

    /**
     * A getter, so each call reads the key stored at that moment. A login or logout that rewrites
     * KEY takes effect without a new instance.
     */
    private val key get() = SPUtil.getString(App.instance, KEY)
    /**
     * A new empty map per call, so no request shares or sees another's entries.
     */
    private fun sig() = HashMap<String, String>()
    /**
     * Wraps a string as a text/plain body for the multipart endpoints, which take every field as a
     * part.
     */
    private fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)

    /**
     * Subscribes on the io scheduler and observes on the main thread, so observers may touch
     * views. subscribe(Observer) returns nothing, so every endpoint method returns Unit.
     */
    private fun <T> send(call: Observable<HttpResult<T>>, observer: Observer<HttpResult<T>>) =
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    /**
     * The key parameter shadows the stored key, so this call uses whatever key the caller passes.
     * addMoments, addPraise, delComment, delMoments, delReply, orderManage and replyComment do the
     * same.
     */
    fun addComment(o: Observer<HttpResult<ChangeCommentResult>>, key: String, content: String, type: Int, momentsId: String) =
            send(service.addComment(key, content, type, momentsId, sig()), o)

    /**
     * Multipart: key and content go as text parts next to the image parts, with an inline empty
     * map where the others use sig().
     */
    fun addMoments(o: Observer<HttpResult<Any>>, key: String, content: String, parts: Array<MultipartBody.Part>) =
            send(service.addMoments(text(key), text(content), parts, HashMap()), o)

    /**
     * Uses the stored key and CLIENT; talentId, selectTime and joiner are passed on unchanged.
     */
    fun addOrder(o: Observer<HttpResult<OrderResult>>, talentId: String, selectTime: String, joiner: String) =
            send(service.addOrder(key, talentId, selectTime, joiner, CLIENT, sig()), o)

    fun addPlayTimes(o: Observer<HttpResult<Any>>, id: String) = send(service.addPlayTimes(id, CLIENT, sig()), o)

    fun addPraise(o: Observer<HttpResult<Any>>, key: String, momentsId: String) = send(service.addPraise(key, momentsId, sig()), o)

    fun applyEnchashment(o: Observer<HttpResult<Any>>, amount: String, bankUser: String, bankName: String, bankNo: String) =
            send(service.applyEnchashment(key, amount, bankUser, bankName, bankNo, sig()), o)

    fun attention(o: Observer<HttpResult<Any>>, talentId: String) = send(service.attention(key, talentId, CLIENT, sig()), o)

    fun becomeTalent(o: Observer<HttpResult<Any>>, name: String, mobile: String, content: String) =
            send(service.becomeTalent(name, mobile, content, sig()), o)

    fun changeProfile(o: Observer<HttpResult<ChangeInfoResult>>, name: String, idCard: String, avatar: String) =
            send(service.changeProfile(key, name, idCard, avatar, sig()), o)

    /**
     * A null commentId is sent as an empty string through orEmpty; act defaults to "moments".
     */
    fun delComment(o: Observer<HttpResult<ChangeCommentResult>>, key: String, commentId: String?, act: String = "moments") =
            send(service.delComment(key, commentId.orEmpty(), CLIENT, sig(), act), o)

    fun delMoments(o: Observer<HttpResult<Any>>, key: String, momentsId: String) = send(service.delMoments(key, momentsId, CLIENT, sig()), o)

    fun delReply(o: Observer<HttpResult<ChangeCommentResult>>, key: String, replyId: String?, act: String = "moments") =
            send(service.delReply(key, replyId.orEmpty(), CLIENT, sig(), act), o)

    /**
     * The whole infos map is sent as one argument next to the stored key, with entries chosen by
     * the caller.
     */
    fun editInfo(o: Observer<HttpResult<TalentInfoData>>, infos: HashMap<String, String>) = send(service.editInfo(key, infos, sig()), o)

    /**
     * The service takes password before code, the reverse of this method's parameter order.
     */
    fun findbackPassword(o: Observer<HttpResult<FindbackPasswordResult>>, mobile: String, code: String, password: String) =
            send(service.findbackPassword(mobile, password, code, CLIENT, sig()), o)

    /**
     * Forwards to service.AllEvaluate, with page and curpage placed before CLIENT and type.
     */
    fun getAllEvaluate(o: Observer<HttpResult<CommentsDetailData>>, talentId: String, page: Int, curpage: Int, type: String) =
            send(service.AllEvaluate(talentId, page, curpage, CLIENT, type, sig()), o)

    /**
     * Sends no key and no client, only the empty signature map.
     */
    fun getBankList(o: Observer<HttpResult<ArrayList<BankData>>>) = send(service.getBankList(sig()), o)

    /** type 1: every busy day of the talent (booked and set by hand); 2: only the days set by hand. */
    fun getBusyTime(o: Observer<HttpResult<BusyTimeData>>, talentId: String, type: Int = 1) = send(service.getBusyTime(talentId, type, sig()), o)

    fun getDiscoveryInfo(o: Observer<HttpResult<DiscoveryResult>>, page: Int, curpage: Int, destination: String, content: String, datetime: String) =
            send(service.getDiscoveryInfo(page, curpage, destination, content, datetime, CLIENT, sig()), o)

    fun getFinance(o: Observer<HttpResult<FinanceData>>) = send(service.getFinance(key, sig()), o)

    fun getGoodsId(o: Observer<HttpResult<GoodsDetailResult>>, talentId: String) = send(service.getGoodsId(key, talentId, CLIENT, sig()), o)

    fun getInstruceContent(o: Observer<HttpResult<InstruceContentResult>>, type: String) = send(service.getInstruceContent(type, sig()), o)

    fun getMomentsInfo(o: Observer<HttpResult<ChangeCommentResult>>, id: String, type: String) = send(service.getMomentsInfo(key, id, type, sig()), o)

    fun getMomentsList(o: Observer<HttpResult<DynamicData>>, page: Int, curpage: Int) = send(service.getMomentsList(page, curpage, key, sig()), o)

    fun getMyAttention(o: Observer<HttpResult<MyAttentionResult>>) = send(service.getMyAttention(key, CLIENT, sig()), o)

    fun getOrderDetail(o: Observer<HttpResult<OrderInfoResult>>, orderId: String) = send(service.getOrderDetail(key, orderId, CLIENT, sig()), o)

    fun getPersonInfo(o: Observer<HttpResult<PersonInfoResult>>) = send(service.getPersonInfo(key, sig()), o)

    fun getPersonal(o: Observer<HttpResult<ArrayList<PersonalData>>>) = send(service.getPersonal(sig()), o)

    fun getProduct(o: Observer<HttpResult<ProductResult>>, talentId: String, goodsId: String) =
            send(service.getProduct(talentId, goodsId, CLIENT, sig()), o)

    fun getShareLink(o: Observer<HttpResult<ShareResult>>) = send(service.getShareLink(CLIENT, sig()), o)

    fun getStrategy(o: Observer<HttpResult<StrategyResult>>, page: Int, curpage: Int) = send(service.getStrategy(page, curpage, sig()), o)

    fun getStrategyDetail(o: Observer<HttpResult<StrategyData>>, goodsId: String) = send(service.getStrategyDetail(goodsId, sig()), o)

    fun getSum(o: Observer<HttpResult<SumData>>) = send(service.getSum(key, sig()), o)

    /** The system-message list (SecondFragment). */
    fun getSysmsg(o: Observer<HttpResult<SystemMsgData>>, page: Int, curpage: Int) =
            send(service.getSysmsg(key, page, curpage, CLIENT, sig()), o)

    /**
     * Forwards to service.getGoodDetail with the stored key and talentId ahead of the paging pair.
     */
    fun getTalentDetail(o: Observer<HttpResult<TalentDetailData>>, page: Int, curpage: Int, talentId: String) =
            send(service.getGoodDetail(key, talentId, page, curpage, CLIENT, sig()), o)

    fun getTalentExpend(o: Observer<HttpResult<OutComeData>>) = send(service.getTalentExpend(key, sig()), o)

    fun getTalentExpendDetail(o: Observer<HttpResult<OutcomeDetailData>>, id: String) = send(service.getTalentExpendDetail(key, id, sig()), o)

    fun getTalentInc(o: Observer<HttpResult<TalentIncResult>>, talentId: String) = send(service.getTalentInc(talentId, CLIENT, sig()), o)

    fun getTalentIncome(o: Observer<HttpResult<IncomeData>>) = send(service.getTalentIncome(key, sig()), o)

    fun getTalentIncomeDetail(o: Observer<HttpResult<IncomeDetailData>>, id: String) = send(service.getTalentIncomeDetail(key, id, sig()), o)

    fun getTalentInfo(o: Observer<HttpResult<TalentInfoData>>) = send(service.getTalentInfo(key, sig()), o)

    /**
     * Neither login call sends the stored key; only the credentials, CLIENT and the signature map.
     */
    fun loginByMobile(o: Observer<HttpResult<LoginResult>>, mobile: String, code: String) =
            send(service.loginByMobile(mobile, code, CLIENT, sig()), o)

    fun loginByPassword(o: Observer<HttpResult<LoginResult>>, username: String, password: String) =
            send(service.loginByPassword(username, password, CLIENT, sig()), o)

    fun loginOut(o: Observer<HttpResult<Any>>) = send(service.loginOut(key, CLIENT, sig()), o)

    /** del "1" marks the listed messages read (the message screen); the badges only count. */
    fun newMsg(o: Observer<HttpResult<NewMsgData>>, del: String = "0") = send(service.newMsg(key, del, sig()), o)

    fun orderComplete(o: Observer<HttpResult<Any>>, orderId: String) = send(service.orderComplete(key, orderId, CLIENT, sig()), o)

    /**
     * The vararg parts are spread into a new array. key, orderId, type, content and CLIENT all go
     * as text parts.
     */
    fun orderEvaluate(o: Observer<HttpResult<Any>>, orderId: String, type: String, content: String, vararg parts: MultipartBody.Part) =
            send(service.orderEvaluate(text(key), text(orderId), text(type), text(content), text(CLIENT), arrayOf(*parts), HashMap()), o)

    fun orderManage(o: Observer<HttpResult<OrderManageResult>>, key: String, state: Int, page: Int, curpage: Int) =
            send(service.orderManage(key, state, page, curpage, CLIENT, sig()), o)

    /**
     * Sends only paySn and the signature map, with no key or CLIENT.
     */
    fun payOrder(o: Observer<HttpResult<OrderInfo>>, paySn: String) = send(service.payOrder(paySn, sig()), o)

    fun replyComment(o: Observer<HttpResult<ChangeCommentResult>>, key: String, content: String, commentId: String?, replyId: String?) =
            send(service.replyComment(key, content, commentId.orEmpty(), replyId.orEmpty(), sig()), o)

    fun replyEvaluate(o: Observer<HttpResult<Any>>, id: String, content: String) = send(service.replyEvaluate(key, id, content, sig()), o)

    /**
     * The timestamp is in whole seconds, for example 1234567 ms divided by 1000 gives 1234.
     */
    fun sendCode(o: Observer<HttpResult<SendCodeResult>>, mobile: String) =
            send(service.sendVerCode(mobile, System.currentTimeMillis() / 1000, "", sig()), o)

    /** type 0 replaces the talent's hand-set busy days with timeString ("d1_d2"), 1 adds them. */
    fun timeLineManage(o: Observer<HttpResult<Any>>, timeString: String, type: Int) = send(service.timeLineManage(key, timeString, type, sig()), o)

    fun unattention(o: Observer<HttpResult<Any>>, talentId: String) = send(service.unattention(key, talentId, CLIENT, sig()), o)

    /** The file goes as part "avatar" under a fixed ASCII file name (a part header takes no other characters). */
    fun uploadImage(o: Observer<HttpResult<UploadAvatarResult>>, file: File) = send(service.uploadAvatar(hashMapOf("key" to text(key),
            "avatar\"; filename=\"avatar.jpg" to RequestBody.create(MediaType.parse("image/*"), file)), HashMap()), o)

    companion object {
        // Kept across calls, and replaced rather than changed when the base URL differs.
        private var instance: HttpMethods? = null

        /** The one instance, on the base URL named by the system property xiaobai.base_url, else BASE_URL. */
        @Synchronized
        fun get(): HttpMethods {
            // Read on every get. Setting the property at runtime makes the next get build a new
            // instance, while references obtained earlier keep the old one.
            val url = System.getProperty("xiaobai.base_url") ?: BASE_URL
            // With no instance, baseUrl is null and differs from any url, so the first call always
            // builds one. An equal URL reuses the cached instance.
            if (instance?.baseUrl != url) instance = HttpMethods(url)
            // Non-null here: the line above assigned it unless it already matched, and
            // @Synchronized stops another thread from replacing it in between.
            return instance!!
        }
    }
}
