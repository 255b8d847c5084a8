/*
 * Declares the client contract for the app's PHP backend as a Retrofit interface. Each method
 * targets one index.php route, chosen by its act and op values. GET methods send their arguments
 * as query parameters, form-encoded POSTs send them as body fields, and multipart POSTs send them
 * as parts. Every method also takes a signature map, whose entries Retrofit merges into the same
 * query, form body or part list as the named arguments. Each call returns an RxJava Observable of
 * HttpResult wrapping that endpoint's payload type, and with Retrofit's RxJava adapter no request
 * goes out until the Observable is subscribed.
 */
package com.bravenia.xiaobai.http

import com.bravenia.xiaobai.constant.CLIENT
import com.bravenia.xiaobai.data.BankData
import com.bravenia.xiaobai.data.BusyTimeData
import com.bravenia.xiaobai.data.ChangeCommentResult
import com.bravenia.xiaobai.data.ChangeInfoResult
import com.bravenia.xiaobai.data.CommentsDetailData
import com.bravenia.xiaobai.data.DiscoveryResult
import com.bravenia.xiaobai.data.DynamicData
import com.bravenia.xiaobai.data.FinanceData
import com.bravenia.xiaobai.data.FindbackPasswordResult
import com.bravenia.xiaobai.data.GoodsDetailResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.IncomeData
import com.bravenia.xiaobai.data.IncomeDetailData
import com.bravenia.xiaobai.data.InfoResult
import com.bravenia.xiaobai.data.InstruceContentResult
import com.bravenia.xiaobai.data.LoginResult
import com.bravenia.xiaobai.data.MyAttentionResult
import com.bravenia.xiaobai.data.NewMsgData
import com.bravenia.xiaobai.data.OrderInfo
import com.bravenia.xiaobai.data.OrderInfoResult
import com.bravenia.xiaobai.data.OrderManageResult
import com.bravenia.xiaobai.data.OrderResult
import com.bravenia.xiaobai.data.OutComeData
import com.bravenia.xiaobai.data.OutcomeDetailData
import com.bravenia.xiaobai.data.PersonInfoResult
import com.bravenia.xiaobai.data.PersonalData
import com.bravenia.xiaobai.data.ProductResult
import com.bravenia.xiaobai.data.RegisterResult
import com.bravenia.xiaobai.data.SendCodeResult
import com.bravenia.xiaobai.data.ShareResult
import com.bravenia.xiaobai.data.StrategyData
import com.bravenia.xiaobai.data.StrategyResult
import com.bravenia.xiaobai.data.SumData
import com.bravenia.xiaobai.data.SystemMsgData
import com.bravenia.xiaobai.data.TalentDetailData
import com.bravenia.xiaobai.data.TalentIncResult
import com.bravenia.xiaobai.data.TalentInfoData
import com.bravenia.xiaobai.data.UploadAvatarResult
import com.bravenia.xiaobai.data.UserInfoResult

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Some routes are reached by more than one method. login and loginByPassword both post to
 * act=login&op=index, and getPersonInfo and getUserInfo both read act=member&op=memberInfo.
 * getInfo and getInstruceContent share one route but parse its JSON into different result types.
 * delComment's path carries only op, and its act comes from a parameter that defaults to moments.
 * Where a Kotlin default such as client = CLIENT or type = "1" comes before a required parameter,
 * as in login and AllEvaluate, callers keep that default only by naming the later arguments, e.g.
 * login(name, pwd, signatureMap = map).
 */
interface HttpService {

    /**
     * 获取发现首页数据
     */
    @GET("index.php?act=discovery&op=index")
    fun getDiscoveryInfo(@Query("page") page: Int, @Query("curpage") currentPage: Int,
                         @Query("destination") destination: String, @Query("content") content: String,
                         @Query("datetime") datetime: String, @Query("client") client: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<DiscoveryResult>>

    /**
     * 获取商品详情
     */
    @GET("index.php?act=discovery&op=getGoodDetail")
    fun getProduct(@Query("talent_id") talentId: String, @Query("goods_id") goodsId: String,
                   @Query("client") client: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<ProductResult>>

    /**
     * 获取评论信息
     */
    @GET("index.php?act=discovery&op=getAllEvaluate")
    fun AllEvaluate(@Query("talent_id") talentId: String, @Query("page") page: Int, @Query("curpage") currentPage: Int,
                    @Query("client") client: String,@Query("type") type: String = "1", @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<CommentsDetailData>>


    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("index.php?act=order&op=addOrder")
    fun addOrder(@Field("key") key: String, @Field("talent_id") talentId: String,
                 @Field("select_time") selectTime: String, @Field("joiner") joiner: String,
                 @Field("client") client: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<OrderResult>>


    /**
     * 获取个人信息
     */
    @GET("index.php?act=member&op=memberInfo")
    fun getPersonInfo(@Query("key") key: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<PersonInfoResult>>

    /**
     * 获取系统消息
     */
    @GET("index.php?act=member&op=getSysmsg")
    fun getSysmsg(@Query("key") key: String, @Query("page") page: Int,
                         @Query("curpage") currentPage: Int, @Query("client") client: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<SystemMsgData>>

    /**
     * 获取帮助信息
     */
    @GET("index.php?act=common&op=getInstruceContent")
    fun getInfo(@Query("type") type: String, @Query("client") client: String,
                @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<InfoResult>>
    /**
     * 获取帮助信息
     */
    @GET("index.php?act=common&op=getInstruceContent")
    fun getInstruceContent(@Query("type") type: String,
                @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<InstruceContentResult>>
    /**
     * 获取发布动态列表信息
     */
    @GET("index.php?act=moments&op=getMomentsList")
    fun getMomentsList(@Query("page") page: Int,
                       @Query("curpage") currentPage: Int, @Query("key") key: String, @QueryMap signatureMap: HashMap<String, String>,
                       @Query("client") client: String=CLIENT): Observable<HttpResult<DynamicData>>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("index.php?act=login&op=findPwd")
    fun findbackPassword(@Field("mobile") mobile: String, @Field("password") password: String,
                         @Field("mobilecode") code: String, @Field("client") client: String,
                         @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<FindbackPasswordResult>>

    /**
     * 获取达人资料
     */
    @FormUrlEncoded
    @POST("index.php?act=talent&op=getTalentInfo")
    fun getTalentInfo(@Field("key") key: String, @FieldMap signatureMap: HashMap<String, String>
                      , @Field("client") client: String = CLIENT): Observable<HttpResult<TalentInfoData>>

    /**
     * 获取汇总数据
     */
    @GET("index.php?act=common&op=getSum")
    fun getSum(@Query("key") key: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<SumData>>


    /**
     * 获取银行列表
     */
    @GET("index.php?act=common&op=getBankList")
    fun getBankList(@QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<ArrayList<BankData>>>

    /**
     * 获取公共专属信息
     */
    @GET("index.php?act=common&op=getPersonal")
    fun getPersonal(@QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<ArrayList<PersonalData>>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("index.php?act=login&op=index")
    fun login(@Field("username") username: String, @Field("password") password: String,
              @Field("client") client: String = CLIENT, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<LoginResult>>

    /**
     * 用户退出登录
     */
    @FormUrlEncoded
    @POST("index.php?act=member&op=logout")
    fun loginOut(@Field("key") key: String, @Field("client") client: String,
                 @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 手机验证码登录
     */
    @FormUrlEncoded
    @POST("index.php?act=login&op=verificationCodeLogin")
    fun loginByMobile(@Field("mobile") mobile: String,
                      @Field("mobilecode") mobileCode: String, @Field("client") client: String,
                      @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<LoginResult>>

    /**
     * 账号密码登录
     */
    @FormUrlEncoded
    @POST("index.php?act=login&op=index")
    fun loginByPassword(@Field("username") username: String,
                        @Field("password") password: String, @Field("client") client: String,
                        @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<LoginResult>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("index.php?act=login&op=register")
    fun register(@Field("mobile") mobile: String,
                 @Field("password") password: String,
                 @Field("mobilecode") mobileCode: String, @Field("client") client: String,
                 @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<RegisterResult>>

    /**
     * 验证码
     */
    @FormUrlEncoded
    @POST("index.php?act=common&op=sendCode")
    fun sendVerCode(@Field("mobile") mobile: String,
                    @Field("timeStamp") timeStamp: Long, @Field("sign") sign: String,
                    @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<SendCodeResult>>

    /**
     * 获取个人信息
     */
    @GET("index.php?act=member&op=memberInfo")
    fun getUserInfo(@Query("key") key: String, @Query("client") client: String,
                    @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<UserInfoResult>>

    /**
     * 获取忙碌时间
     */
    @GET("index.php?act=common&op=getBusyTime")
    fun getBusyTime(@Query("talent_id") talent_id: String, @Query("type") type: Int,
                    @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<BusyTimeData>>

    /**
     * 添加动态
     */
    @Multipart
    @POST("index.php?act=talent&op=addMoments")
    fun addMoments(@Part("key") key: RequestBody, @Part("content") content: RequestBody,
                   @Part fiesmap: Array<MultipartBody.Part>, @PartMap signatureMap: HashMap<String, RequestBody>): Observable<HttpResult<Any>>

    /**
     * 动态删除、开启或者隐藏
     */
    @GET("index.php?act=talent&op=timeLineManage")
    fun timeLineManage(@Query("key") key: String, @Query("time_string") timeString: String,
                       @Query("type") type: Int, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 申请成为达人
     */
    @FormUrlEncoded
    @POST("index.php?act=common&op=applyTalent")
    fun becomeTalent(@Field("name") name: String, @Field("mobile") mobile: String,
                     @Field("content") content: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 修改个人资料数据
     */
    @FormUrlEncoded
    @POST("index.php?act=member&op=editMember")
    fun changeProfile(@Field("key") key: String, @Field("name") name: String,
                      @Field("cardnumber") idCard: String,
                      @Field("avatar") avatar: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<ChangeInfoResult>>


    /**
     * 编辑达人资料数据
     */
    @FormUrlEncoded
    @POST("index.php?act=talent&op=editInfo")
    fun editInfo(@Field("key") key: String, @FieldMap infos: HashMap<String, String>,
                 @FieldMap signatureMap: HashMap<String, String>, @Field("client") client: String = CLIENT): Observable<HttpResult<TalentInfoData>>

    /**
     * 获取我关注的达人
     */
    @GET("index.php?act=member&op=myAttention")
    fun getMyAttention(@Query("key") key: String, @Query("client") client: String,
                       @QueryMap signatureMap: HashMap<String, String>,
                       @Query("page") page: Int = 100): Observable<HttpResult<MyAttentionResult>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("index.php?act=member&op=attention")
    fun attention(@Field("key") key: String, @Field("talent_id") talent_id: String,
                  @Field("client") client: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 取消关注
     */
    @FormUrlEncoded
    @POST("index.php?act=member&op=unattention")
    fun unattention(@Field("key") key: String, @Field("talent_id") talent_id: String,
                    @Field("client") client: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 获取订单管理数据
     */
    @GET("index.php?act=order&op=orderManage")
    fun orderManage(@Query("key") key: String, @Query("state") state: Int, @Query("page") page: Int,
                    @Query("curpage") currentPage: Int, @Query("client") client: String,
                    @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<OrderManageResult>>

    /**
     * 获取订单详情数据
     */
    @GET("index.php?act=order&op=getOrderDetail")
    fun getOrderDetail(@Query("key") key: String, @Query("id") orderId: String, @Query("client") client: String,
                       @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<OrderInfoResult>>

    /**
     * 发评论
     */
    @Multipart
    @POST("index.php?act=order&op=orderEvaluate")
    fun orderEvaluate(@Part("key") key: RequestBody,
                      @Part("order_id") order_id: RequestBody,
                      @Part("type") type: RequestBody,
                      @Part("content") content: RequestBody,
                      @Part("client") client: RequestBody,
                      @Part fiesmap: Array<MultipartBody.Part>,
                      @PartMap signatureMap: HashMap<String, RequestBody>): Observable<HttpResult<Any>>

    /**
     * 完成订单
     */

    @FormUrlEncoded
    @POST("index.php?act=order&op=orderFinished")
    fun orderComplete(@Field("key") key: String, @Field("order_id") order_id: String,
                      @Field("client") client: String, @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 支付订单
     */
    @FormUrlEncoded
    @POST("index.php?act=alipay_app&op=index")
    fun payOrder(@Field("pay_sn") pay_sn: String, @FieldMap signatureMap: HashMap<String, String>
    ): Observable<HttpResult<OrderInfo>>

    /**
     * 添加动态评论
     */
    @FormUrlEncoded
    @POST("index.php?act=moments&op=addComment")
    fun addComment(@Field("key") key: String, @Field("content") content: String,
                   @Field("type") type: Int, @Field("moments_id") moments_id: String,
                   @FieldMap signatureMap: HashMap<String, String>, @Field("client") client: String = CLIENT): Observable<HttpResult<ChangeCommentResult>>

    /**
     * 动态评论回复
     */
    @FormUrlEncoded
    @POST("index.php?act=moments&op=replyComment")
    fun replyComment(@Field("key") key: String, @Field("content") content: String,
                     @Field("moments_comment_id") moments_comment_id: String, @Field("moments_reply_id") moments_reply_id: String,
                     @FieldMap signatureMap: HashMap<String, String>, @Field("client") client: String = CLIENT): Observable<HttpResult<ChangeCommentResult>>

    /**
     * 获取动态详情
     */
    @GET("index.php?act=moments&op=getMomentsInfo")
    fun getMomentsInfo(@Query("key") key: String, @Query("id") id: String, @Query("type") type: String,
                       @QueryMap signatureMap: HashMap<String, String>, @Query("client") client: String = CLIENT): Observable<HttpResult<ChangeCommentResult>>

    /**
     * 回复评论
     */
    @FormUrlEncoded
    @POST("index.php?act=talent&op=replyEvaluate")
    fun replyEvaluate(@Field("key") key: String, @Field("id") id: String, @Field("content") content: String,
                      @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 获取动态有新消息
     */
    @FormUrlEncoded
    @POST("index.php?act=moments&op=newMsg")
    fun newMsg(@Field("key") key: String, @Field("del") del: String,
               @FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<NewMsgData>>

    /**
     * 删除评论
     */
    @GET("index.php?op=delComment")
    fun delComment(@Query("key") key: String, @Query("comment_id") comment_id: String,
                   @Query("client") client: String,
                   @QueryMap signatureMap: HashMap<String, String>, @Query("act") act: String = "moments"): Observable<HttpResult<ChangeCommentResult>>

    /**
     * 删除回复
     */
    @GET("index.php?act=moments&op=delReply")
    fun delReply(@Query("key") key: String, @Query("id") moments_reply_id: String,
                 @Query("client") client: String,
                 @QueryMap signatureMap: HashMap<String, String>, @Query("act") act: String = "moments"): Observable<HttpResult<ChangeCommentResult>>

    /**
     * 删除动态
     */
    @GET("index.php?act=moments&op=delMoments")
    fun delMoments(@Query("key") key: String, @Query("id") moments_id: String, @Query("client") client: String,
                   @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    /**
     * 印象折线图
     */
    @GET("index.php?act=discovery&op=getTalentInc")
    fun getTalentInc(@Query("talent_id") talentId: String, @Query("client") client: String,
                     @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<TalentIncResult>>

    /**
     * 获取征召令内容
     */
    @GET("index.php?act=discovery&op=getStrategy")
    fun getStrategy(@Query("page") page: Int,
                    @Query("curpage") currentPage: Int,
                    @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<StrategyResult>>


    /**
     * 征召令详情
     */
    @GET("index.php?act=discovery&op=getStrategyDetail")
    fun getStrategyDetail(@Query("id") goodsId: String, @QueryMap signatureMap: HashMap<String, String>,
                          @Query("client") client: String = CLIENT): Observable<HttpResult<StrategyData>>

    /**
     * 播放次数统计
     */
    @GET("index.php?act=common&op=addPlayTimes")
    fun addPlayTimes(@Query("id") id: String, @Query("client") client: String,
                     @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>


    /**
     * 获取分享链接
     */
    @GET("index.php?act=common&op=getShareLink")
    fun getShareLink(@Query("client") client: String,
                     @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<ShareResult>>

    /**
     * 动态点赞
     */
    @GET("index.php?act=moments&op=addPraise")
    fun addPraise(@Query("key") key: String,
                  @Query("moments_id") moments_id: String, @QueryMap signatureMap: HashMap<String, String>,
                  @Query("client") client: String = CLIENT): Observable<HttpResult<Any>>

    /**
     * Posts a withdrawal request as form fields. The amount and the three bank details are typed
     * as String and go out exactly as the caller builds them, because this declaration neither
     * formats nor checks them. The signature map's entries are added to the same form body. Since
     * client has a default and is declared last, a caller can pass the first six arguments by
     * position and leave client = CLIENT implicit. A new field added after client would need a
     * default of its own, or every existing positional call site would have to change.
     */
    @FormUrlEncoded
    @POST("index.php?act=talent&op=applyEnchashment")
    fun applyEnchashment(@Field("key") key: String,
                         @Field("pdc_amount") pdc_amount: String,
                         @Field("pdc_bank_user") pdc_bank_user: String,
                         @Field("pdc_bank_name") pdc_bank_name: String,
                         @Field("pdc_bank_no") pdc_bank_no: String, @FieldMap signatureMap: HashMap<String, String>, @Field("client") client: String = CLIENT): Observable<HttpResult<Any>>

    /**
     * Reads finance data for the account identified by key. Unlike the other talent-account calls
     * around it, this method declares no client parameter. The request therefore carries only key,
     * plus whatever entries the signature map adds, so a client value can reach this route only
     * through that map.
     */
    @GET("index.php?act=talent&op=getFinance")
    fun getFinance(@Query("key") key: String,
                   @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<FinanceData>>


    /**
     * Lists expense records. page is a String defaulting to "100", and no curpage parameter
     * exists. For example, getTalentExpend(k, m) sends key=k, then the map's entries, then
     * page=100 and client=CLIENT, because Retrofit adds query values in parameter order. Passing
     * another string for page changes only that value. Because both trailing parameters have
     * defaults, Kotlin callers can leave them out without naming any argument. The payload is
     * parsed as OutComeData.
     */
    @GET("index.php?act=talent&op=getTalentExpend")
    fun getTalentExpend(@Query("key") key: String,
                        @QueryMap signatureMap: HashMap<String, String>,
                        @Query("page") page: String = "100",
                        @Query("client") client: String = CLIENT): Observable<HttpResult<OutComeData>>


    /**
     * Fetches one expense record. The record's identifier goes out under the query key id, the
     * same key the income detail call uses. client again defaults to CLIENT and sits after the
     * map, so a call needs only key, id and the map. The result is parsed into OutcomeDetailData.
     */
    @GET("index.php?act=talent&op=getTalentExpendDetail")
    fun getTalentExpendDetail(@Query("key") key: String, @Query("id") id: String,
                              @QueryMap signatureMap: HashMap<String, String>,

                              @Query("client") client: String = CLIENT): Observable<HttpResult<OutcomeDetailData>>

    /**
     * Mirrors getTalentExpend for income. The parameter layout is the same, page defaults to the
     * string "100" and no curpage is sent. Only the route and the payload type differ: IncomeData
     * here versus OutComeData there. Each listing keeps its own defaults, so changing one leaves
     * the other's requests untouched.
     */
    @GET("index.php?act=talent&op=getTalentIncome")
    fun getTalentIncome(@Query("key") key: String,
                        @QueryMap signatureMap: HashMap<String, String>,
                        @Query("page") page: String = "100",
                        @Query("client") client: String = CLIENT): Observable<HttpResult<IncomeData>>

    /**
     * Fetches a single income record by id, pairing with getTalentIncome the way
     * getTalentExpendDetail pairs with getTalentExpend. The arguments and their order match that
     * expense detail call, and client defaults to CLIENT after the map. Only the route and the
     * IncomeDetailData payload type differ.
     */
    @GET("index.php?act=talent&op=getTalentIncomeDetail")
    fun getTalentIncomeDetail(@Query("key") key: String,
                              @Query("id") id: String,
                              @QueryMap signatureMap: HashMap<String, String>,
                              @Query("client") client: String = CLIENT): Observable<HttpResult<IncomeDetailData>>


    /**
     * Reads a paged detail view for id, with page and curpage sent as integers. The last string
     * goes out under the query key cilent, spelled exactly as in its annotation. The server
     * therefore receives cilent=<value>, not the client key used by the other endpoints. Any edit
     * to that annotation string changes the request the server sees. The payload is parsed as
     * TalentDetailData.
     */
    @GET("index.php?act=discovery&op=detail")
    fun getGoodDetail(@Query("key") key: String, @Query("id") id: String,
                      @Query("page") page: Int, @Query("curpage") currentPage: Int,
                      @Query("cilent") cilent: String, @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<TalentDetailData>>

    /**
     * 达人详情及其商品、评价 (DetailSecondActivity)
     */
    @GET("index.php?act=discovery&op=getGoodsId")
    fun getGoodsId(@Query("key") key: String, @Query("talent_id") talentId: String, @Query("client") client: String,
                   @QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<GoodsDetailResult>>

    //上传头像
    @POST("index.php?act=member&op=uploadAvator")
    @Multipart
    fun uploadAvatar(@PartMap params: HashMap<String, RequestBody>,
                     @PartMap signatureMap: HashMap<String, RequestBody>): Observable<HttpResult<UploadAvatarResult>>


    /**
     * Sends nothing but the signature map, so each entry becomes a query parameter on
     * act=test&op=testSign and signing is exercised on its own. The payload type is Any, so
     * whatever the server puts in the result is not mapped to a model class. Retrofit rejects a
     * null key or value in a query map with an exception when it builds the request. The Kotlin
     * map type keeps such nulls out only for callers written in Kotlin.
     */
    @GET("index.php?act=test&op=testSign")
    fun testSign(@QueryMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("index.php?act=test&op=testSign")
    fun testSign2(@FieldMap signatureMap: HashMap<String, String>): Observable<HttpResult<Any>>
}
