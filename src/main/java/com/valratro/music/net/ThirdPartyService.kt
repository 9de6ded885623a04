/*
 * Declares Retrofit suspend endpoints for outside services: WeChat OAuth token fetch, refresh,
 * validation and user info; the real-name verification ticket and face signature that fill
 * NeedParams; and a discount-code check against the app backend. Most calls fix an absolute URL in
 * @GET, which Retrofit uses in place of the base URL. getFaceSign and verifyFranchiseeCode take
 * their URL at call time through @Url instead. Each call returns the raw Response, so callers
 * check the status and body themselves.
 */
package com.valratro.music.net

import com.valratro.music.BuildConfig
import com.valratro.music.bean.thirdParty.wechat.WechatAccessTokenModel
import com.valratro.music.bean.thirdParty.wechat.WechatAuthModel
import com.valratro.music.bean.thirdParty.wechat.WechatRefreshModel
import com.valratro.music.bean.thirdParty.wechat.WechatUserInfoModel
import com.valratro.music.modules.creator.musician.verify.NeedParams
import com.valratro.music.modules.creator.musician.verify.TencentApiTicketResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ThirdPartyService {
    // 微信 token 认证
    @GET("https://api.weixin.qq.com/sns/auth")
    suspend fun authWechatAccessToken(@QueryMap params: Map<String, String>): Response<WechatAuthModel>

    /**
     * 获取腾讯实名认证 ticket
     *
     * 用于调用人脸识别 sdk 接口传入的 [NeedParams.ticket]
     */
    @GET("https://kyc1.qcloud.com/api/oauth2/api_ticket")
    suspend fun getApiTicket(@QueryMap map: Map<String, Any>): Response<TencentApiTicketResponse>

    /**
     * 获取腾讯实名认证的实名签名
     *
     * 用于调用人脸识别 sdk 接口传入的 [NeedParams.sign]
     */
    @GET
    suspend fun getFaceSign(@Url url: String): Response<NeedParams>

    // 获取微信 token
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    suspend fun getWechatAccessToken(@QueryMap params: Map<String, String>): Response<WechatAccessTokenModel>

    // 获取微信用户信息
    @GET("https://api.weixin.qq.com/sns/userinfo")
    suspend fun getWechatUserInfo(@QueryMap params: Map<String, String>): Response<WechatUserInfoModel>

    // 刷新微信 token
    @GET("https://api.weixin.qq.com/sns/oauth2/refresh_token")
    suspend fun refreshWechatAccessToken(@QueryMap params: Map<String, String>): Response<WechatRefreshModel>

    /**
     * 验证经纪人编码
     */
    @GET
    suspend fun verifyFranchiseeCode(@Url url: String, @Query("discountCode") input: String): Response<Boolean>

    suspend fun verifyFranchiseeCode(input: String): Response<Boolean> = verifyFranchiseeCode(
        BuildConfig.backend("https://api.music-app.example/api/app/agent-user/check-discount-code"), input)
}
