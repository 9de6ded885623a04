/*
 * Declares the backend's REST endpoints as a Retrofit interface: login and captcha flows,
 * registration, user info, favorites, song lists, albums, scenes, singer creation and review
 * uploads, orders, payment and version lookup. Every method is a suspend function returning
 * retrofit2 Response, so any of them can be passed as the block to executeHttp, and the
 * ListModelWrapper ones can back executePaging. Paths are relative and resolve against the base
 * URL the Retrofit instance is built with. Many list calls send SkipCount and MaxResultCount with
 * defaults 1 and 9999, asking for everything in one response. Retrofit leaves a query parameter
 * out of the URL when its value is null.
 */
package com.valratro.music.net

import com.valratro.music.bean.ListModelWrapper
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.bean.OrderDetailModel
import com.valratro.music.bean.OrderModel
import com.valratro.music.bean.UserInfoModel
import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.bean.album.SingerModel
import com.valratro.music.bean.album.SingerModelRequest
import com.valratro.music.bean.banner.BannerModel
import com.valratro.music.bean.classify.ClassificationModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.favorites.FavoritesWrapper
import com.valratro.music.bean.favorites.SongMenuModel
import com.valratro.music.bean.login.LoginModel
import com.valratro.music.bean.register.GetImageCodeModel
import com.valratro.music.bean.register.GetMessageModel
import com.valratro.music.bean.scene.SceneModel
import com.valratro.music.bean.vip.MemberShipModel
import com.valratro.music.bean.vip.PrepayIdModel
import com.valratro.music.bean.vip.VipModel
import com.valratro.music.bean.wechat.WechatBindPhoneModel
import com.valratro.music.bean.wechat.WechatLoginModel
import com.valratro.music.modules.creator.musician.verify.NeedParams
import com.valratro.music.params.AddMusicToSongListBody
import com.valratro.music.params.CreateSongListBody
import com.valratro.music.params.FavoriteBody
import com.valratro.music.params.FeedbackBody
import com.valratro.music.params.LoginBody
import com.valratro.music.params.LoginCaptchaBody
import com.valratro.music.params.PrepayIdBody
import com.valratro.music.params.RegisterBody
import com.valratro.music.params.RemoveMusicFromSongListBody
import com.valratro.music.params.ResetPasswdBody
import com.valratro.music.params.wechat.WechatBindPhoneBody
import com.valratro.music.params.wechat.WechatLoginBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface MusicApiService {

    //当前用户是否为已开通的音乐人
    @GET("user/user-is-manager")
    suspend fun userIsManager(): Response<Boolean>

    //第一步：获取图片验证码
    @GET("account/captcha-image")
    @Streaming
    suspend fun getImageCode(): Response<GetImageCodeModel>

    ///调用登录接口
    /*一.5.通过密码登录接口调用(登录)*/
    @POST("account/login-by-phone-and-password")
    suspend fun login(@Body param: LoginBody): Response<LoginModel>

    /**
     * Unlike the password and captcha logins, this path and bind-wechat below have no account/
     * prefix, so both resolve directly under the base URL.
     */
    @POST("wechat-login")
    suspend fun wechatLogin(@Body body: WechatLoginBody): Response<WechatLoginModel>

    /**
     * The body is a WechatBindPhoneBody, not the RegisterBody used by the captcha calls around it.
     */
    @POST("bind-wechat")
    suspend fun bindWechatPhone(@Body body: WechatBindPhoneBody): Response<WechatBindPhoneModel>

    /**
     * The path string is sent exactly as written, so editing its spelling points the call at a
     * different endpoint. Like captchaPhone and captchaPhoneResetPassword, it posts a RegisterBody
     * and returns GetMessageModel; the three differ only in path.
     */
    @POST("account/bing-wechat-captcha-phone")
    suspend fun bindWechatCaptchaPhone(@Body registerBody: RegisterBody): Response<GetMessageModel>


    ///一.8.通过验证码登录接口调用
    @POST("account/login-by-captcha")
    suspend fun loginByCaptcha(@Body param: LoginCaptchaBody): Response<LoginModel>

    /**
     * This is the only captcha request that is a GET with the phone as a query parameter; the
     * other captcha sends post a RegisterBody. The code it triggers is later sent in the
     * LoginCaptchaBody for loginByCaptcha.
     */
    @GET("account/login-captcha")
    suspend fun phoneLoginCaptcha(@Query("phone") phone: String): Response<GetMessageModel>


    ///一.2.发送验证码以完成注册
    ///一.3.通过手机号短信验证码发送验证码以完成注册
    /// 流程：
    /// 1-根据注册类型，调取一.2或者一.3的接口发送随短信机验证码或者验证码
    /// 2-若为验证码注册：则利用 1- 的验证码，加上一步中发送验证码的手机号，结合其他信息完成注册
    /// 3-若为短信验证码注册：则上一步后改变注册类型模式，进行一.3接口的验证码输入(手机号也同样录入前面中同一个手机号),最后完成注册
    ///
    /// 附：随机吗 -> 结合第一步的验证码进行验证验证码有效（不一定是同一个手机号,只要验证码是对的就是用）并发送随机短信号发送验证码
    ///    短信验证码-> 结合 第二步 的随机短信验证码，完成注册
    //注册验证码发送
    @POST("account/captcha-phone")
    suspend fun captchaPhone(@Body registerBody: RegisterBody): Response<GetMessageModel>

    //绑定音乐人手机短信验证码
    @POST("account/captcha-phone-bind-singer")
    suspend fun bindSingerCaptchaPhone(): Response<GetMessageModel>

    /**
     * Uses the same RegisterBody and GetMessageModel as captchaPhone. resetPassword below then
     * sends a different body, ResetPasswdBody, with PUT. registerByPhone and registerByMessageCode
     * both post a RegisterBody to the same account/register path; they differ only in name, so the
     * server must tell the two flows apart from the body's content.
     */
    @POST("account/captcha-phone-reset-password")
    suspend fun captchaPhoneResetPassword(@Body registerBody: RegisterBody): Response<GetMessageModel>

    ///2-若为验证码注册：则利用 1- 的验证码，加上一步中发送验证码的手机号，结合其他信息完成注册
    @POST("account/register")
    suspend fun registerByPhone(@Body body: RegisterBody): Response<Any>

    ///3-若为短信验证码注册：则上一步后改变注册类型模式，进行一.3接口的验证码输入(手机号也同样录入前面中同一个手机号),最后完成注册
    @POST("account/register")
    suspend fun registerByMessageCode(@Body body: RegisterBody): Response<Any>


    ///一.9.重置密码
    @PUT("account/rest-password-with-code")
    suspend fun resetPassword(@Body resetPasswdBody: ResetPasswdBody): Response<GetMessageModel>


    ///二.10.获取当前用户简略信息
    @GET("user/simple-user-info")
    suspend fun getUserInfo(): Response<UserInfoModel>


    ///一.7.修改昵称
    @PUT("user/nick")
    suspend fun updateNickname(@Query("nick") nick: String): Response<Any>

    //收藏
    @POST("favorites/music")
    suspend fun favorite(@Body favoriteBody: FavoriteBody): Response<Any>

    //////获取会员列表接口
    @GET("membership")
    suspend fun memberShip(
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999,
    ): Response<ListModelWrapper<MemberShipModel>>

    ////获取获取会员剩余时间接口
    @GET("vip/user-vip-expire-time")
    suspend fun getVipExpireTime(): Response<VipModel>

    //收藏列表
    @GET("favorites/by-user-id")
    suspend fun favoriteList(): Response<FavoritesWrapper>

    //创建歌单
    @POST("song-list")
    suspend fun createSongList(@Body createSongListBody: CreateSongListBody): Response<Any>

    //歌单添加音乐
    @POST("song-list/music")
    suspend fun addMusicToSongList(@Body addMusicToSongListBody: AddMusicToSongListBody): Response<SongMenuModel>

    //歌单移除音乐
    @POST("song-list/remove-music")
    suspend fun removeMusicFromSongList(@Body removeMusicFromSongListBody: RemoveMusicFromSongListBody): Response<Any>

    /**
     * Sends no SkipCount or MaxResultCount, so the page size is whatever the server defaults to,
     * unlike the album, scene and classify lists.
     */
    @GET("song-list")
    suspend fun getSongList(): Response<ListModelWrapper<SongMenuModel>>

    /**
     * Retrofit substitutes id into the path and URL-encodes it by default, so an id containing a
     * slash cannot add path segments.
     */
    @GET("song-list/{id}")
    suspend fun getSongListDetail(@Path("id") id: String): Response<SongMenuModel>

    //根据名称，获取歌曲列表
    @GET("music")
    suspend fun searchMusic(
        @Query("Name") keyword: String,
        @Query("SkipCount") page: Int,
        @Query("MaxResultCount") pageSize: Int,
        @Query("ClassifyId") classifyId: String? = null
    ): Response<ListModelWrapper<MusicModel>>

    // 获取专辑列表
    @GET("album")
    suspend fun getAlbumList(
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999,
        @Query("Name") keyword: String? = null,
        @Query("Sorting") sorting: String? = null
    ): Response<ListModelWrapper<AlbumModel>>

    /**
     * The album id goes only in the path and there is no body. With an Any result, callers learn
     * the outcome from the status code, not from a typed model.
     */
    @POST("album/favorite/{albumId}")
    suspend fun favoriteAlbum(@Path("albumId") albumId: String): Response<Any>

    /**
     * This mirrors favoriteAlbum on a sibling path, so toggling needs the caller to know the
     * current favorite state to choose which one to call.
     */
    @POST("album/unfavorite/{albumId}")
    suspend fun unFavoriteAlbum(@Path("albumId") albumId: String): Response<Any>

    //轮播图
    @GET("banner")
    suspend fun banner(): Response<ListModelWrapper<BannerModel>>


    //举报反馈
    @POST("feedback")
    suspend fun feedback(@Body body: FeedbackBody): Response<Any>


    /**
     * This is a POST with no body, so the server can only tell which account to deactivate from
     * whatever authenticates the request. The Boolean body is null if the call goes through the
     * executeHttp fallback.
     */
    @POST("deactivate")
    suspend fun cancelAccount():Response<Boolean>

    //专辑详情信息
    @GET("album/{id}")
    suspend fun getAlbumDetail(@Path("id") id: String): Response<AlbumModel>

    /**
     * With the defaults, one request asks for up to 9999 classifications, so paging callers must
     * pass their own values.
     */
    @GET("classify")
    suspend fun classify(
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999
    ): Response<ListModelWrapper<ClassificationModel>>

    /**
     * Has the same paging defaults as classify; the orders returned are OrderModel summaries, and
     * line items come from getOrderDetail.
     */
    @GET("order")
    suspend fun getOrderList(
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999
    ): Response<ListModelWrapper<OrderModel>>

    /**
     * The order id fills the path segment before order-detail; the response is one
     * OrderDetailModel, not a list wrapper.
     */
    @GET("order/{id}/order-detail")
    suspend fun getOrderDetail(
        @Path("id") orderId: String
    ): Response<OrderDetailModel>

    //会员开通支付-下单
    @POST("prepay")
    suspend fun prepayId(@Body body: PrepayIdBody): Response<PrepayIdModel>

    /**
     * 创建专辑
     */
    @POST("album/album-by-singer")
    suspend fun createAlbum(
        @Body params: Map<String, String>
    ): Response<Any>

    /**
     * 上传音乐
     */
    @POST("music/music-by-singer")
    suspend fun uploadMusic(
        @Body params: Map<String, @JvmSuppressWildcards Any>,
    ): Response<Any>

    /**
     * 判断甲方微信绑定手机号是否已经完成实名认证
     */
    @POST("singer/check-is-real-name-auth")
    suspend fun checkIsRealNameAuth(): Response<Boolean>

    /**
     * 获取当前甲方
     */
    @GET("singer/current-singer")
    suspend fun getCurrentSinger(): Response<SingerModel>


    /**
     * 创建甲方
     */
    @POST("singer")
    suspend fun singer(
        @Body params: SingerModelRequest,
    ): Response<Any>

    /**
     * 获取人脸识别签名
     */
    @POST("face-verification/generate-face-id")
    suspend fun getSign(
        @Body params: Map<String, String>,
    ): Response<NeedParams>


    /**
     * 修改甲方身份证信息
     */
    @PUT("singer/singer-real-name-and-id-card")
    suspend fun updateNameAndIdCard(
        @Body params: Map<String, String>,
    ): Response<Any>


    /**
     * 我上传专辑,字段status状态值：0审核中，1已通过，2已拒绝
     */
    @GET("album/personal-album-list")
    suspend fun personalAlbumList(
        @Query("status") status: String
    ): Response<List<AlbumReviewModel>>

    /**
     * 我上传音乐，字段status状态值：0审核中，1已通过，2已拒绝
     */
    @GET("music/personal-music-list")
    suspend fun personalReviewMusicList(
        @Query("status") status: String
    ): Response<List<MusicReviewModel>>


    /**
     * 重新上传音乐
     */
    @PUT("music/update-by-singer")
    suspend fun updateReviewMusic(
        @Query("id") id: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>,
    ): Response<Any>

    /**
     * 重新上传专辑
     */
    @PUT("album/update-by-singer")
    suspend fun updateReviewAlbum(
        @Query("id") id: String,
        @Body params: Map<String, String>,
    ): Response<Any>


    /**
     * 获取歌词
     */
    @GET("music/lyric/{id}")
    suspend fun getLyric(
        @Path("id") id: String
    ): Response<List<String>>

    /**
     * Returns the same SingerModel type as getCurrentSinger, but for any singer id instead of the
     * signed-in one.
     */
    @GET("singer/{id}")
    suspend fun getSingerDetail(
        @Path("id") id: String
    ): Response<SingerModel>


    /**
     * Takes no query parameters, so unlike searchMusic the server alone decides which music and
     * how many items come back.
     */
    @GET("music/for-background")
    suspend fun ownMusicList(): Response<ListModelWrapper<MusicModel>>


    /**
     * Each call posts once, and nothing here limits repeat calls, so the caller decides what
     * counts as one play. The Int body is nullable in practice through executeHttp's fallback.
     */
    @POST("music/music-add-play-count/{musicId}")
    suspend fun addPlayCount(
        @Path("musicId") musicId: String
    ): Response<Int>

    /**
     * Has the same query shape as getAlbumList; keyword and sorting default to null, so Retrofit
     * omits Name and Sorting unless the caller sets them.
     */
    @GET("scene")
    suspend fun getSceneList(
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999,
        @Query("Name") keyword: String? = null,
        @Query("Sorting") sorting: String? = null
    ): Response<ListModelWrapper<SceneModel>>

    /**
     * Returns a single SceneModel rather than a ListModelWrapper, so a scene's music has to be
     * read from inside that model.
     */
    @GET("scene/{id}")
    suspend fun getSceneMusicList(
        @Path("id") id: String,
    ): Response<SceneModel>

    /**
     * 最新音乐排名
     */
    @GET("music/by-rankings")
    suspend fun byRankings(
        @Query("Name") keyword: String = "",
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999,
    ): Response<ListModelWrapper<MusicModel>>

    /**
     * 最新音乐列表
     */
    @GET("music/by-new-music")
    suspend fun getNewMusicList(
        @Query("Name") keyword: String = "",
        @Query("SkipCount") page: Int = 1,
        @Query("MaxResultCount") pageSize: Int = 9999,
    ): Response<ListModelWrapper<MusicModel>>

    /**
     * 获取android最新版本
     */
    @GET("androidVersion")
    suspend fun getLastVersion(): Response<ResponseBody>
}
